/*
 * Pops an index and, unless that pop failed, enters the primary linked blob.
 */
package tika.words.internal;

final class BranchAOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int v = ip.popInt();
        if (ip.isError())
            return;
        ip.branchA(v);
    }
}
