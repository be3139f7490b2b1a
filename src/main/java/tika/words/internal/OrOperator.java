/*
 * Pops two operands and pushes 1 if either is nonzero, otherwise 0; the order of the pops does not
 * change the result.
 */
package tika.words.internal;

final class OrOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int b = interpreter.popInt();
        final int a = interpreter.popInt();
        interpreter.push((a != 0 || b != 0) ? 1 : 0);
    }
}
