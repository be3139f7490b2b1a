/*
 * Replaces the top operand with its negation; Integer.MIN_VALUE overflows and stays the same.
 */
package tika.words.internal;

final class NegateOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int val = interpreter.popInt();
        interpreter.push(-val);
    }
}
