/*
 * Sets a color's alpha to an absolute level taken from the scalar value, so 0.2 gives round(255 ×
 * 0.2) = 51, and writes it as an "alpha" attribute after PercentConverter.roundScale.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class AlphaEffect
        extends ScalarValue
        implements Flushable {

    @Override
    public final Color2 convertText(Color2 color) {
        return new Color2(DoubleUtil.roundToInt(255 * getValue()), color);
    }

    @Override
    public final int getLevel() {
        return 0;
    }

    @Override
    protected final ScalarValue newInstance() {
        return new AlphaEffect();
    }

    @Override
    public final void flushContent() {
        // Replaces the value with its complement, so 0.3 becomes 0.7.
        setValue(1 - getValue());
    }

    @Override
    public final void writeAttribute(String uri, XmlWriter writer) {
        writeValue("alpha", uri, PercentConverter.roundScale(getValue()), writer);
    }
}
