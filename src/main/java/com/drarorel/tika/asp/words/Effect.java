/*
 * Base type for parsed effects: two effects are equal only when they are the same class with the
 * same getKey value, and the hash is that key.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class Effect {
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        // Requiring the same class stops different subclasses with equal keys from matching.
        if (!NodeUtils.isSameClass(this, obj))
            return false;

        Effect effect = (Effect) obj;
        return effect.getKey() == getKey();
    }

    @Override
    public int hashCode() {
        return getKey();
    }

    abstract int getKey();

    boolean isEmpty() {
        return false;
    }

    final boolean getMarked() {
        return mMarked;
    }

    final void setMarked(boolean value) {
        mMarked = value;
    }

    abstract Effect copy();

    private boolean mMarked;
}
