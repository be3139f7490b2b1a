/*
 * Holds one guide, made of a formula token plus a numeric value and min and max bounds, with a
 * copy method that duplicates the object.
 */
package tika.words;

final class Guide implements Cloneable
{

    private double value;

    final TextToken getFormula()
    {
        return this.formula;
    }

    final void setFormula(TextToken arg)
    {
        this.formula = arg;
    }

    final double getValue()
    {
        return this.value;
    }

    final void setValue(double arg)
    {
        this.value = arg;
    }

    private double min;

    final double getMin()
    {
        return this.min;
    }

    final void setMin(double arg)
    {
        this.min = arg;
    }

    private double max;

    final double getMax()
    {
        return this.max;
    }

    final void setMax(double arg)
    {
        this.max = arg;
    }

    /**
     * The copy is shallow through Object.clone, so it shares the same TextToken formula instance
     * as the original.
     */
    final Guide copy()
    {
        return (Guide)this.memberwiseClone();
    }

    private TextToken formula;

    /**
     * Initializes a new instance of the Guide class.
     */
    Guide()
    {
        // value and min start as NaN and max as Double.MAX_VALUE; NaN compares false with every
        // number, so checks on these fields need Double.isNaN.
        this.value = Double.NaN;
        this.min = Double.NaN;
        this.max = Double.MAX_VALUE;
        this.formula = new TextToken();

    }

    /**
     * Guide implements Cloneable, so the CloneNotSupportedException branch is not expected; if it
     * occurs, it is rethrown unchecked.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException cne)
        {
            throw new IllegalStateException(cne);
        }
    }

}
