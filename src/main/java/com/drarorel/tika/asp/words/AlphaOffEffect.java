/*
 * Shifts a color's alpha by round(255 × value), so alpha 100 with value 0.2 becomes 151, keeps the
 * other channels, and writes the raw value as an "alphaOff" attribute at level 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class AlphaOffEffect
        extends ScalarValue {

    @Override
    public final Color2 convertText(Color2 color) {
        return new Color2(color.getAlpha() + DoubleUtil.roundToInt(255 * getValue()), color);
    }

    @Override
    public final int getLevel() {
        return 2;
    }

    @Override
    protected final ScalarValue newInstance() {
        return new AlphaOffEffect();
    }

    @Override
    public final void writeAttribute(String uri, XmlWriter writer) {
        writeValue("alphaOff", uri, getValue(), writer);
    }
}
