/*
 * An effect node of type 10 that wraps one DmlColor. Equality, hashing and copying each run the
 * base version first and then extend it with that color.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class EffectContainer extends EffectNode implements Cloneable {
    @Override
    final int getType() {
        return 10;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        EffectContainer container = (EffectContainer) obj;
        // This comparison runs only after the base fields have compared equal.
        return NodeUtils.objectsEqual(container.effect, effect);
    }

    @Override
    public final int hashCode() {
        int code = super.hashCode();
        // A null color leaves the base hash unchanged.
        if (effect != null) {
            code ^= effect.hashCode();
        }
        return code;
    }

    @Override
    final EffectNode copy() {
        // The clone starts out sharing the color reference with this node, so it is given the
        // result of effect.copy() instead.
        EffectContainer container = (EffectContainer) memberwiseClone();
        if (effect != null) {
            container.effect = effect.copy();
        }
        return container;
    }

    final DmlColor getEffect() {
        return effect;
    }

    final void setEffect(DmlColor alpha) {
        effect = alpha;
    }

    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private DmlColor effect;
}
