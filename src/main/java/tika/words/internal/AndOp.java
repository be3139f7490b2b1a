/*
 * Pops two integers and pushes 1 when both are nonzero, otherwise 0.
 */
package tika.words.internal;

final class AndOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int a = ip.popInt();
        int b = ip.popInt();
        ip.push((a != 0 && b != 0) ? 1 : 0);
    }
}
