/*
 * Pops a register index and pushes that register's value; an index out of range pushes nothing.
 */
package tika.words.internal;

final class IndexOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int idx = ip.popInt();
        if (idx >= 0 && idx < ip.getRegisters().length)
            ip.push(ip.getRegisters()[idx]);
    }
}
