/*
 * Pushes the constant 1 and pops no operands.
 */
package tika.words.internal;

final class PushOneOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        interpreter.push(1);
    }
}
