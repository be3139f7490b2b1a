/*
 * Defines an Effect2 of type 5 carrying one scale factor, defaulting to 0.0, that ScaleEffect
 * applies to alpha. The factor is compared with MathUtil.areEqual and XORed into the base hash.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MathUtil;

final class ColorScaleValue extends Effect2 {
    @Override
    final int getType() {
        return 5;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (!super.equals(obj))
            return false;
        return MathUtil.areEqual(((ColorScaleValue)obj).scale, this.scale);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ BoolHash.hashDouble(scale);
    }

    final double getScale() {
        return scale;
    }

    final void setScale(
        final double value) {
        scale = value;
    }

    private double scale;
}
