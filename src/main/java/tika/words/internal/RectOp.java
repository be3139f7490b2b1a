/*
 * With at least four operands, stores the top value as resultA and the next as resultB and stops;
 * otherwise it stops without a result.
 */
package tika.words.internal;

final class RectOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        if (ip.getOutputCount() < 4)
        {
            ip.markStopped();
            return;
        }

        ip.setResult(ip.popInt(), ip.popInt());
    }
}
