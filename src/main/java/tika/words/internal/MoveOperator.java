/*
 * Pops five operands and sets the top two, as y then x, as the interpreter's result unless a pop
 * failed.
 */
package tika.words.internal;

final class MoveOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int y3 = interpreter.popInt();
        final int x3 = interpreter.popInt();
        // The remaining three operands are discarded.
        interpreter.popInt();
        interpreter.popInt();
        interpreter.popInt();
        // Checked only after all five pops, so a short stack gives no result.
        if (interpreter.isError()) {
            return;
        }
        interpreter.setResult(y3, x3);
    }
}
