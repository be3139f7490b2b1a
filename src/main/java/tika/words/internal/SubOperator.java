/*
 * Pops b, then a, and pushes a-b, so 7 then 3 pushed gives 4.
 */
package tika.words.internal;

final class SubOperator extends Instruction
{
    @Override
    public final void execute(final Interpreter interpreter) {
        final int b = interpreter.popInt();
        final int a = interpreter.popInt();
        interpreter.push(a - b);
    }
}
