/*
 * Discards the top stack integer; an empty stack halts the interpreter.
 */
package tika.words.internal;

final class DropOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        ip.popInt();
    }
}
