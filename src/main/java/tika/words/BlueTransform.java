/*
 * Replaces the blue channel of a color with a level taken from this guide's value and writes the
 * value out as a "blue" guide.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class BlueTransform extends GuideValue
{
    @Override public final ColorValue apply(ColorValue v)
    {
        // The old blue is discarded: a value of 0.4 sets blue to 102 whatever it was before.
        return new ColorValue(v.getAlpha(), v.getRed(), v.getGreen(), MathUtil.roundToInt(255.0 * this.getValue()));
    }

    @Override public final int getLevel()
    {
        return 3;
    }

    @Override protected final GuideValue newInstance()
    {
        return new BlueTransform();
    }

    @Override public final void setProperty(String uri, DocxPartWriter writer)
    {
        this.writeGuide("blue", uri, this.getValue(), writer);
    }


}
