/*
 * Base element context that leaves text colours unchanged and treats two contexts as equal when
 * they are of the same class and report the same level, which also serves as the hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class TransformBase implements ElementContext {

    @Override
    public com.drarorel.tika.asp.words.internal.Color2 convertText(com.drarorel.tika.asp.words.internal.Color2 input) {
        return input;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!NodeUtils.isSameClass(this, other)) {
            return false;
        }

        return ((TransformBase) other).getLevel() == getLevel();
    }

    @Override
    public int hashCode() {
        return getLevel();
    }

    @Override
    public abstract int getLevel();

}
