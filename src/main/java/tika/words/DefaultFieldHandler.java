/*
 * Formula group whose combine returns a false BooleanValue whatever its parameters. It accepts no
 * format and reports 0 for both its minimum and maximum count.
 */
package tika.words;

/** Stub implementation that always yields false. */
final class DefaultFieldHandler extends FormulaGroup
{
    @Override
    protected final ResultValue combine(ValueList parameters)
    {
        return new BooleanValue(false);
    }
    @Override
    protected final boolean acceptsType(int format)
    {
        return false;
    }
    @Override
    protected final int minCount()
    {
        return 0;
    }
    @Override
    protected final int maxCount()
    {
        return 0;
    }
}
