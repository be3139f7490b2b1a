/*
 * Holds a colour and a numeric amount as one effect stored under key 5. EffectList uses that key
 * as its map key, and EffectRenderer turns it into its soft-edge step. Equality, hashing and
 * copying each cover both fields on top of the base Effect state, and a zero amount makes the
 * effect count as empty.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class EffectAttribute extends Effect implements Cloneable {
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        EffectAttribute other = (EffectAttribute) obj;
        DmlColor otherEffectData = other.effectData;

        if (!NodeUtils.areEqual(otherEffectData, this.effectData))
            return false;

        double otherAmount = other.amount;
        if (!DoubleUtil.areEqual(otherAmount, this.amount))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();

        if (this.effectData != null)
            result ^= this.effectData.hashCode();

        result ^= BooleanHasher.hash(this.amount);

        return result;
    }

    /**
     * Creates a deep copy of this effect.
     */
    @Override
    final Effect copy() {
        // The clone starts out sharing effectData with this instance, so it gets its own colour
        // from effectData.copy() below; a null colour stays null.
        EffectAttribute effectCopy = (EffectAttribute) memberwiseClone();

        if (this.effectData != null)
            effectCopy.effectData = this.effectData.copy();

        return effectCopy;
    }

    @Override
    final int getKey() {
        // Matches case 5 in EffectRenderer.createEffectStep; EffectList.add replaces any earlier
        // effect stored under the same key.
        return 5;
    }

    @Override
    final boolean isEmpty() {
        // A zero amount makes the effect empty whatever the colour is.
        return DoubleUtil.isZero(this.amount);
    }

    final DmlColor getEffectData() {
        return effectData;
    }

    final void setEffectData(DmlColor value) {
        effectData = value;
    }

    final double getAmount() {
        return amount;
    }

    final void setAmount(double value) {
        amount = value;
    }

    private DmlColor effectData;

    private double amount;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // Rethrown unchecked so copy() need not declare the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
