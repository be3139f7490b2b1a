/*
 * Evaluates a single-argument function that returns the absolute value of its input. When the
 * input is a NumberValue, its number of decimal places is kept.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class export extends AbstractCompositeNode
{
    @Override
    protected final Value combine(ExpressionValueList values)
    {
        // Input that is not a NumberValue gets 0 decimal places. For example, -3.25 with 2 decimal
        // places yields 3.25 with 2 decimal places.
        NumberValue num = NodeUtils.cast(values.get(0), NumberValue.class);
        int decimalPlaces = num != null ? num.getDecimalPlaces() : 0;
        return NumberValue.create(values.get(0), Math.abs(values.get(0).asDouble()), decimalPlaces);
    }

    @Override
    protected final int minCount()
    {
        return 1;
    }

    @Override
    protected final int maxCount()
    {
        return 1;
    }

    @Override
    protected final boolean acceptsKind(int valueKind)
    {
        // Rejects every value kind.
        return false;
    }
}
