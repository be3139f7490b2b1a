/*
 * Width-combining rules that divide a value evenly by the count, keep a missing value missing, add
 * a fraction directly to the value, start from an empty value, report that they do not count, and
 * allow a maximum width of no less than 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

final class LengthScaling extends AbstractWidthCombiner
{
    @Override
    protected final NumberValue applyCount(NumberValue value, int count)
    {
        return !(value.hasValue()) ? new NumberValue() : new NumberValue(value.getValue() / count);
    }

    @Override
    protected final NumberValue applyFraction(NumberValue value, double fraction)
    {
        return new NumberValue(value.getValue() + fraction);
    }

    @Override
    protected final int maxWidth(int gridSize, com.drarorel.tika.asp.words.NumberValue width)
    {
        return Math.max(super.maxWidth(gridSize, width), 2);
    }

    @Override
    protected final NumberValue initialValue()
    {
        return new NumberValue();
    }

    @Override
    protected final boolean isCounting()
    {
        return false;
    }
}
