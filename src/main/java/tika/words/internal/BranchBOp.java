/*
 * Pops an index and, unless that pop failed, enters the secondary linked blob.
 */
package tika.words.internal;

final class BranchBOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int v = ip.popInt();
        if (ip.isError())
            return;
        ip.branchB(v);
    }
}
