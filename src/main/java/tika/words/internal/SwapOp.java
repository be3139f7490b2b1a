/*
 * Exchanges the top two stack integers by popping both and pushing them in reverse order.
 */
package tika.words.internal;

final class SwapOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int b = ip.popInt();
        int a = ip.popInt();
        ip.push(b);
        ip.push(a);
    }
}
