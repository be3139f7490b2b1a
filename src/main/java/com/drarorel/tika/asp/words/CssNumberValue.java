/*
 * Represents a plain CSS number: it writes the number through the shared number formatter and
 * exposes it as the numeric value.
 */
package com.drarorel.tika.asp.words;

class CssNumberValue extends CssValue {
    private double value;

    CssNumberValue(double value)
    {
        // Type code 3 is fixed for this class; the value is also kept for output.
        super(3, value);
        this.value = value;
    }

    @Override
    final void appendTo(StringBuilder sb)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, com.drarorel.tika.asp.words.internal.IntParser.formatNumber(this.value));
    }

    @Override
    final double getNumericValue()
    {
        return this.value;
    }

    final double roundedValue()
    {
        // Builds a value with unit code 6 through CssValueReader and converts it to code 4; in
        // CssLength, those codes are px and pt.
        return CssValueReader.createNumber(this.value, 6).convertTo(4);
    }
}
