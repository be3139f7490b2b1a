/*
 * Replaces the top stack integer with its absolute value.
 */
package tika.words.internal;

final class AbsOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        ip.push(Math.abs(ip.popInt()));
    }
}
