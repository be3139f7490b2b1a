/*
 * Handles a pending move when two or more operands remain, skips ceil(index/8) bytes of stream
 * data (index 9 skips 2), marks the interpreter done, then runs the inherited stack-clearing
 * execute.
 */
package tika.words.internal;

final class PrologueOp extends ClearStackOperator
{
    @Override
    public final void execute(Interpreter ip)
    {
        /* two or more operands left on the stack are handled as a move */
        if (ip.getOutputCount() >= 2)
        {
            HintMoveOperator hmo = new HintMoveOperator();
            hmo.execute(ip);
        }

        /* skip ahead in the stream data */
        for (int i = 0; i < MathUtil.ceilDiv(ip.getIndex(), 8); i++)
            ip.readByte();

        ip.finish(true);
        super.execute(ip);
    }
}
