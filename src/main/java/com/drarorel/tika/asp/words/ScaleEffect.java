/*
 * Effect node of type 5 holding one scale factor, read by ScaledShapeEffect; equality compares it
 * through DoubleUtil.areEqual after the base checks, and its hash is XORed into the base hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class ScaleEffect
        extends EffectNode {

    @Override
    final int getType() {
        return 5;
    }

    @Override
    public final boolean equals(Object ob) {
        if (!super.equals(ob))
            return false;

        return DoubleUtil.areEqual(((ScaleEffect) ob).scale, scale);

    }

    @Override
    public final int hashCode() {
        int v = super.hashCode();
        v ^= BooleanHasher.hash(scale);
        return v;
    }

    private double scale;

    final double getScale() {
        return scale;
    }

    final void setScale(double v) {
        scale = v;
    }
}
