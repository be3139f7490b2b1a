package tika.words;

/**
 * A chart title whose copy is a memberwise clone with its complex properties copied over.
 */
final class ChartTitleCopy extends ChartTitle implements Cloneable
{
    ChartTitleCopy(ChartTitleHolder owner)
    {
        super(owner);
    }

    /**
     * copyComplexPropertiesTo runs after the memberwise clone, so whatever it sets replaces what
     * the clone copied.
     */
    @Override
    final ChartTitle copy()
    {
        ChartTitleCopy clone = (ChartTitleCopy)this.memberwiseClone();
        this.copyComplexPropertiesTo(clone);

        return clone;
    }

    /**
     * The checked CloneNotSupportedException is rethrown unchecked, so copy needs no throws
     * clause.
     */
    @Override
    protected final Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
