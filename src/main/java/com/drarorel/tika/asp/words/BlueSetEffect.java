package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class BlueSetEffect extends ScalarValue
{
    /**
    *   Assign the specified blue level to the
    *   supplied color.
    */
    @Override
    public final Color2 convertText(Color2 color)
    {
        // Replaces blue with round(255 * value) and ignores the old blue. Value 0.5 gives 128 and
        // value 1 gives 255; alpha, red and green are kept.
        return new Color2(
            color.getAlpha(), color.getRed(), color.getGreen(),
            DoubleUtil.roundToInt(
                255.0 * getValue()));
    }

    @Override
    public final int getLevel()
    {
        return 3;
    }

    /**
    *   Creates a new instance of this class.
    */
    @Override
    protected final ScalarValue newInstance()
    {
        return new BlueSetEffect();
    }

    /**
    *   Write this effect to the current XML writer.
    */
    @Override
    public final void writeAttribute(String name, XmlWriter writer)
    {
        // Written as "blue", next to blueOff and blueMod for the other blue effects.
        writeValue("blue", name, getValue(), writer);
    }
}
