/*
 * Shifts the blue channel of a color by a fraction of the full 0–255 range and writes the fraction
 * out as a "blueOff" guide, keeping the other channels.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class BlueOffsetTransform extends GuideValue
{
    @Override public final ColorValue apply(ColorValue v)
    {
        // The value is a fraction of 255 that is added, so a value of 0.2 adds 51 and a blue of
        // 100 becomes 151.
        return new ColorValue(v.getAlpha(), v.getRed(), v.getGreen(), v.getBlue() + MathUtil.roundToInt(255.0 * this.getValue()));
    }

    @Override public final int getLevel()
    {
        return 5;
    }

    @Override protected final GuideValue newInstance()
    {
        return new BlueOffsetTransform();
    }

    @Override public final void setProperty(String uri, DocxPartWriter writer)
    {
        this.writeGuide("blueOff", uri, this.getValue(), writer);
    }


}
