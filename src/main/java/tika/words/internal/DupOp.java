/*
 * Duplicates the top stack integer by popping it once and pushing it twice.
 */
package tika.words.internal;

final class DupOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int val = ip.popInt();
        ip.push(val);
        ip.push(val);
    }
}
