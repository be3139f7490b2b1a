/*
 * Scales the blue channel of a color by this guide's value and writes that value out as a
 * "blueMod" guide; alpha, red and green pass through unchanged.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class BlueModulateTransform extends GuideValue
{
    @Override public final ColorValue apply(ColorValue v)
    {
        // The product is rounded to an int, so a blue of 200 with a value of 0.5 gives 100.
        return new ColorValue(v.getAlpha(), v.getRed(), v.getGreen(), MathUtil.roundToInt(v.getBlue() * this.getValue()));
    }

    /**
     * Each transform kind returns a fixed level; the blue set, modulate and offset kinds here use
     * 3, 4 and 5.
     */
    @Override public final int getLevel()
    {
        return 4;
    }

    @Override protected final GuideValue newInstance()
    {
        return new BlueModulateTransform();
    }

    @Override public final void setProperty(String uri, DocxPartWriter writer)
    {
        this.writeGuide("blueMod", uri, this.getValue(), writer);
    }


}
