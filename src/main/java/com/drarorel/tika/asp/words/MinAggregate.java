/*
 * Folds the MIN formula's arguments into one number, starting from an unset value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

/**
 * The MIN function of field formulas: the smallest of its numeric arguments.
 */
final class MinAggregate extends AbstractWidthCombiner
{
    /**
     * For example, fractions 4 and then 2.5 give 4 and then 2.5.
     */
    @Override
    protected final NumberValue applyFraction(NumberValue lhs, double rhs)
    {
        // The first fraction sets the value. Later fractions keep the minimum, and a NaN
        // propagates.
        return (lhs.hasValue()) ? new NumberValue(Math.min(lhs.getValue(), rhs)) : new NumberValue(rhs);
    }

    @Override
    protected final NumberValue applyCount(NumberValue lhs, int rhs)
    {
        // Counts never change the value; they only turn an unset value into 0. Empty input yields
        // 0.
        return (lhs.hasValue()) ? lhs : new NumberValue(0.0D);
    }

    @Override
    protected final NumberValue initialValue()
    {
        // Unset, so the first fraction replaces it instead of being compared with a starting
        // number.
        return new NumberValue();
    }

    @Override
    protected final Value emptyValue()
    {
        // This NumberValue is the words package's Value type, not the internal one the other
        // methods return.
        return new com.drarorel.tika.asp.words.NumberValue(0.0D);
    }
}
