/*
 * Builds a new color whose alpha is the stored fraction scaled to 0–255, taking the rest from the
 * source color, and writes the value as an "alpha" guide converted by PercentUtil.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class AlphaEffect
    extends GuideValue
    implements Refreshable {
    @Override
    public final ColorValue apply(
        final ColorValue source) {
        // The source alpha plays no part here: a stored value of 1.0 gives 255 whatever the source
        // held.
        return new ColorValue(
            MathUtil.toInt(255.0 * getValue()),
            source);
    }

    @Override
    public final int getLevel() {
        return 0;
    }

    @Override
    protected final GuideValue newInstance() {
        return new AlphaEffect();
    }

    @Override
    public final void refresh() {
        // Replaces the value with its complement, so 0.25 becomes 0.75, and a second call restores
        // 0.25.
        setValue(1.0 - getValue());
    }

    @Override
    public final void writeTo(
        final String index,
        final DocxPartWriter output) {
        writeGuide("alpha", index, PercentUtil.toGuideValue(getValue()), output);
    }
}
