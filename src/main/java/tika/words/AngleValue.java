/*
 * Holds an angle in degrees as a value item. It prints itself as the formatted number followed by
 * "deg", and it compares equal only to another AngleValue whose degrees pass MathUtil.approxEquals
 * with a tolerance of 0.005.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.NumberParser;

final class AngleValue extends ItemSink {
    private double degrees;

    AngleValue(double degrees) {
        super(10, degrees);
        this.degrees = degrees;
    }

    @Override
    final void appendTo(StringBuilder sb) {
        CollectionUtil.appendFormat(sb, "{0}deg", new Object[] { NumberParser.formatNumber(this.degrees) });
    }

    @Override
    protected final boolean equalsValue(ItemSink other) {
        // Any other kind of value is unequal, even one whose getDegrees reports the same number.
        if (!(other instanceof AngleValue)) {
            return false;
        }
        else {
            AngleValue otherAngle = (AngleValue) other;
            return MathUtil.approxEquals(this.degrees, otherAngle.degrees, 0.005);
        }
    }

    @Override
    final double getDegrees() {
        return this.degrees;
    }
}
