/*
 * Defines an Effect2 of type 6 carrying one hue value, defaulting to 0.0. The hue is compared with
 * MathUtil.areEqual and XORed into the base hash.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MathUtil;

final class HueColor extends Effect2 {
    @Override
    final int getType() {
        return 6;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (!super.equals(obj))
            return false;
        return MathUtil.areEqual(((HueColor)obj).hue, this.hue);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ BoolHash.hashDouble(hue);
    }

    final double getHue() {
        return hue;
    }

    final void setHue(
        final double value) {
        hue = value;
    }

    private double hue;
}
