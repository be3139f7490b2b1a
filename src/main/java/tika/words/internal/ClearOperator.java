/*
 * An instruction that makes the interpreter pop its stream; it takes no operands.
 */
package tika.words.internal;

final class ClearOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        interpreter.popStream();
    }
}
