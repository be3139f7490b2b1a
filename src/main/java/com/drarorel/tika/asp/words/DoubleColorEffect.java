/*
 * Effect node of type 6 carrying one double amount, which equality compares through
 * DoubleUtil.areEqual after the base checks pass and which is XORed into the base hash code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class DoubleColorEffect
        extends EffectNode {

    @Override
    final int getType() {
        return 6;
    }

    @Override
    public final boolean equals(Object ob) {
        if (!super.equals(ob))
            return false;

        return DoubleUtil.areEqual(((DoubleColorEffect) ob).amount, amount);
    }

    @Override
    public final int hashCode() {
        int v = super.hashCode();
        v ^= BooleanHasher.hash(amount);
        return v;
    }

    private double amount;

    final double getAmount() {
        return amount;
    }

    final void setAmount(double v) {
        amount = v;
    }
}
