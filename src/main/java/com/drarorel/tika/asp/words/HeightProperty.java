/*
 * Checks height values and applies the accepted ones to shapes and table rows. accepts filters the
 * parsed values. applyToShape and applyToRow both convert through toPoints, which turns anything
 * but one absolute length into -1 so that they can skip it.
 */
package com.drarorel.tika.asp.words;

/**
 * The CSS height of an element: auto, a non-negative length, or a percentage when the registry
 * allows percentages. Applied to pictures and shapes (their height) and to table rows (an at-least
 * row height).
 */
final class HeightProperty extends PropertyDescriptor
{
    HeightProperty(boolean allowPercent)
    {
        super("height", false, CssValue.AUTO);
        this.allowPercent = allowPercent;
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        if (value.matches(CssValue.AUTO))
            return true;
        // Type 4 is a length and type 5 a percentage; negative heights are invalid.
        boolean valid = value.getValueType() == 4 || (allowPercent && value.getValueType() == 5);
        // Zero passes this check.
        return valid && value.getNumericValue() >= 0;
    }

    /**
     * Only absolute lengths change the shape; auto and percentages leave its height alone.
     */
    @Override
    final void applyToShape(CssPropertyValue value, Shape shape) throws Exception
    {
        double points = toPoints(value);
        // A height of 0 is applied to a shape, while a row ignores it.
        if (points >= 0)
            shape.setHeightPoints(points);
    }

    /**
     * A row height from CSS is a minimum: content taller than it still grows the row.
     */
    @Override
    final void applyToRow(CssPropertyValue value, Row row) throws Exception
    {
        double points = toPoints(value);
        // A zero height, or one that gives -1, leaves the row's current height and rule unchanged.
        if (points > 0)
        {
            row.getRowFormat().setHeightRule(HeightRule.AT_LEAST);
            row.getRowFormat().setHeight(points);
        }
    }

    /**
     * The height in points, or -1 for auto, percentages and anything that is not one length.
     */
    private static double toPoints(CssPropertyValue value)
    {
        // Multi-term values and percentages (type 5) return -1 before any conversion; for example,
        // "50%" is never turned into points.
        if (value == null || value.getCount() != 1 || value.getFirstTerm().getValueType() != 4)
            return -1;
        double size = StyleValueHelper.getSingleSize(value);
        // An undefined size from the helper also maps to -1.
        return com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(size) || size < 0 ? -1 : size;
    }

    private final boolean allowPercent;
}
