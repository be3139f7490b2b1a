/*
 * Pops two integers and pushes their sum back onto the stack.
 */
package tika.words.internal;

final class AddOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int a = ip.popInt();
        int b = ip.popInt();
        ip.push(b + a);
    }
}
