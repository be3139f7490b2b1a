/*
 * Pops one operand and pushes 1 if it was 0, otherwise 0.
 */
package tika.words.internal;

final class NotOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int a = interpreter.popInt();
        interpreter.push((a == 0) ? 1 : 0);
    }
}
