/*
 * Pushes the square root cut down to an int; a negative operand gives NaN, which the cast turns
 * into 0.
 */
package tika.words.internal;

final class SqrtOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int a = interpreter.popInt();
        interpreter.push((int)Math.sqrt(a));
    }
}
