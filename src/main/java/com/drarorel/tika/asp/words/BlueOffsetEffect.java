/*
 * Shifts the blue channel of a color by the scalar value, read as a fraction of 255, and keeps the
 * other channels. The effect reports level 5 and writes itself as a blueOff attribute.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class BlueOffsetEffect extends ScalarValue
{
    /**
    *   Blue offset the supplied color.
    */
    @Override
    public final Color2 convertText(Color2 color)
    {
        // The value is multiplied by 255 and rounded before it is added, so blue 100 with value
        // 0.2 gains 51 and becomes 151.
        return new Color2(
            color.getAlpha(), color.getRed(), color.getGreen(),
            color.getBlue()
                + DoubleUtil.roundToInt(255.0 * getValue()));
    }

    @Override
    public final int getLevel()
    {
        return 5;
    }

    @Override
    protected final ScalarValue newInstance()
    {
        return new BlueOffsetEffect();
    }

    @Override
    public final void writeAttribute(String name, XmlWriter writer)
    {
        writeValue("blueOff", name, getValue(), writer);
    }
}
