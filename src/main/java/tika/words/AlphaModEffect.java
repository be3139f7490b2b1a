/*
 * Multiplies the source color's alpha by the stored value and writes that value unchanged as an
 * "alphaMod" guide. Its level 1 places it between the plain alpha effect (0) and the alpha offset
 * effect (2).
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class AlphaModEffect extends GuideValue {
    @Override
    public final ColorValue apply(
        final ColorValue source) {
        // For example, alpha 200 with a value of 0.5 gives 100.
        return new ColorValue(MathUtil.toInt(
            source.getAlpha() * getValue()),
            source);
    }

    @Override
    public final int getLevel() {
        return 1;
    }

    @Override
    protected final GuideValue newInstance() {
        return new AlphaModEffect();
    }

    @Override
    public final void writeTo(
        final String index,
        final DocxPartWriter output) {
        writeGuide("alphaMod", index, getValue(), output);
    }
}
