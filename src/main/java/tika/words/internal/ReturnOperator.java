/*
 * Tells the interpreter to halt; it pops no operands.
 */
package tika.words.internal;

final class ReturnOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        interpreter.halt();
    }
}
