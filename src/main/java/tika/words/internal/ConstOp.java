/*
 * Holds an integer given at construction and pushes it each time it is executed.
 */
package tika.words.internal;

final class ConstOp extends Operation
{
    private int value;

    public ConstOp(int value)
    {
        this.value = value;
    }

    @Override
    public final void execute(Interpreter ip)
    {
        ip.push(value);
    }
}
