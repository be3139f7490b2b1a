/*
 * Describes a duotone effect node of type 9 by two colours and an opaque flag, with value equality
 * and a hash built from the same fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class DuotoneEffect extends EffectNode {

    @Override
    final int getType() {
        return 9;
    }

    /**
     * The cast assumes super.equals has already rejected objects that are not a DuotoneEffect;
     * colours are compared through NodeUtils.equalNodes.
     */
    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }

        DuotoneEffect duotone = (DuotoneEffect) other;

        if (duotone.opaque != opaque) {
            return false;
        }

        if (!NodeUtils.equalNodes(duotone.color1, color1)) {
            return false;
        }

        if (!NodeUtils.equalNodes(duotone.color2, color2)) {
            return false;
        }

        return true;
    }

    /**
     * Fields are XORed into the base hash and a null colour adds nothing; because XOR is
     * symmetric, swapping color1 and color2 gives the same hash, and two equal colours cancel each
     * other out.
     */
    @Override
    public final int hashCode() {
        int hc = super.hashCode();

        if (color1 != null) {
            hc ^= color1.hashCode();
        }

        if (color2 != null) {
            hc ^= color2.hashCode();
        }

        hc ^= BooleanHasher.hash(opaque);

        return hc;
    }

    final DmlColor getColor1() {
        return color1;
    }

    final void setColor1(DmlColor color1) {
        this.color1 = color1;
    }

    final DmlColor getColor2() {
        return color2;
    }

    final void setColor2(DmlColor color2) {
        this.color2 = color2;
    }

    final boolean isOpaque() {
        return opaque;
    }

    final void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    private DmlColor color1;
    private DmlColor color2;
    private boolean opaque;
}
