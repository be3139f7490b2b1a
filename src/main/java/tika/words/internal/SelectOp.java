/*
 * Pops s, v2, v1 and cond, and pushes cond when v2 <= s, otherwise v1.
 */
package tika.words.internal;

final class SelectOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int s = ip.popInt();
        int v2 = ip.popInt();
        int v1 = ip.popInt();
        int cond = ip.popInt();
        ip.push((v2 <= s) ? cond : v1);
    }
}
