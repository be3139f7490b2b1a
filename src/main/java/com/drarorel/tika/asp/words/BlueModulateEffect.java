/*
 * Scales the blue channel of a color by the effect's scalar value and keeps alpha, red and green.
 * The effect reports level 4 and writes itself as a blueMod attribute.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class BlueModulateEffect extends ScalarValue
{
    /**
    *   Blue modulate the supplied color.
    */
    @Override
    public final Color2 convertText(Color2 color)
    {
        // The product is rounded to an int, so blue 200 with value 0.5 gives 100.
        return new Color2(
            color.getAlpha(), color.getRed(), color.getGreen(),
            DoubleUtil.roundToInt(
                color.getBlue() * getValue()));
    }

    @Override
    public final int getLevel()
    {
        return 4;
    }

    @Override
    protected final ScalarValue newInstance()
    {
        return new BlueModulateEffect();
    }

    @Override
    public final void writeAttribute(String name, XmlWriter writer)
    {
        writeValue("blueMod", name, getValue(), writer);
    }
}
