/*
 * Multiplies a color's existing alpha by the scalar value, so alpha 200 with value 0.5 becomes
 * 100, keeps the input color's other channels, and writes the raw value as an "alphaMod" attribute
 * at level 1.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class AlphaModEffect
        extends ScalarValue {

    @Override
    public final Color2 convertText(Color2 color) {
        return new Color2(DoubleUtil.roundToInt(color.getAlpha() * getValue()), color);
    }

    @Override
    public final int getLevel() {
        return 1;
    }

    @Override
    protected final ScalarValue newInstance() {
        return new AlphaModEffect();
    }

    @Override
    public final void writeAttribute(String uri, XmlWriter writer) {
        writeValue("alphaMod", uri, getValue(), writer);
    }
}
