/*
 * Pops an index and then a value, and stores the value in that register; an index out of range is
 * ignored.
 */
package tika.words.internal;

final class StoreOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int i = interpreter.popInt();
        final int val = interpreter.popInt();
        if (i >= 0 && i < interpreter.getRegisters().length) {
            interpreter.getRegisters()[i] = val;
        }
    }
}
