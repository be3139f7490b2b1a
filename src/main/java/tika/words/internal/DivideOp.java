/*
 * Pops the divisor, then the dividend, and pushes the quotient; a zero divisor throws
 * ArithmeticException.
 */
package tika.words.internal;

final class DivideOp extends Instruction
{
    @Override
    public final void execute(Interpreter ip)
    {
        int b = ip.popInt();
        int a = ip.popInt();
        ip.push(a / b);
    }
}
