/*
 * Pops pos, then copies the entry pos places below the top onto the top; for example, stack 5 6 7
 * with pos 1 becomes 5 6 7 6.
 */
package tika.words.internal;

final class PickOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int pos = ip.popInt();
        // A negative pos acts as 0, and a pos not below the stack count leaves the stack
        // unchanged.
        if (pos < 0)
            pos = 0;
        if (pos >= ip.getOutputCount())
            return;

        int[] buf = new int[pos + 1];
        for (int i = 0; i < pos + 1; i++)
            buf[i] = ip.popInt();
        for (int i = pos; i >= 0; i--)
            ip.push(buf[i]);
        ip.push(buf[pos]);
    }
}
