/*
 * CSS value of kind 5 holding a percentage: it reports the bare number and writes itself as that
 * number followed by a percent sign.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;

final class PercentValue extends CssValue
{
    PercentValue(double value)
    {
        super(5, value);
        this.value = value;
    }

    /**
     * NumberParser.format supplies the digits, and the template appends the sign, so 50 prints as
     * the formatted 50 plus "%".
     */
    @Override
    final void appendTo(StringBuilder buff)
    {
    	CollectionUtil.appendFormatted(buff, "{0}%", new Object[]{NumberParser.format(value)});
    }

    @Override
    final double getNumericValue()
    {
        return value;
    }

    private double value;
}
