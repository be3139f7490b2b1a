/*
 * Holds a percentage as a double and writes it back out as text, as the formatted number followed
 * by a percent sign.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/** This class represents a single percentage value. */
final class PercentValue extends CssValue
{
    PercentValue(final double value)
    {
        super(5, value);

        this.value = value;
    }

    @Override
    final void appendTo(final StringBuilder builder)
    {
        // The number text comes from IntParser.formatDouble, and the percent sign is appended
        // after it.
        com.drarorel.tika.asp.words.internal.NodeUtils.appendFormat(builder, "{0}%", new Object[]{IntParser.formatDouble(value)});
    }

    @Override
    final double getNumericValue()
    {
        return value;
    }

    private double value;
}
