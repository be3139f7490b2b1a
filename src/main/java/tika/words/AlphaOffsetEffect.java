/*
 * Shifts the source color's alpha by the stored fraction of 255 and writes the raw value as an
 * "alphaOff" guide.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class AlphaOffsetEffect extends GuideValue {
    @Override
    public final ColorValue apply(
        final ColorValue source) {
        var alphaOffset = MathUtil.toInt(255.0 * getValue());
        // The sum is not clamped here: a value of 1.0 adds 255, so alpha 100 reaches ColorValue as
        // 355.
        return new ColorValue(source.getAlpha() + alphaOffset, source);
    }

    @Override
    public final int getLevel() {
        return 2;
    }

    @Override
    protected final GuideValue newInstance() {
        return new AlphaOffsetEffect();
    }

    @Override
    public final void writeTo(
        final String index,
        final DocxPartWriter output) {
        writeGuide("alphaOff", index, getValue(), output);
    }
}
