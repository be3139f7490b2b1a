/*
 * Base for effect-list entries. Two nodes are equal when they have the same class and type code,
 * and the type code is also the hash. Copies are memberwise clones.
 */
package com.drarorel.tika.asp.words;

// Represents an element in an effect list
abstract class EffectNode implements Cloneable {

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!NodeUtils.isSameClass(this, obj))
            return false;
        EffectNode node = (EffectNode) obj;
        // Subclasses extend this check with their own fields, as Duotone does.
        return node.getType() == getType();
    }

    @Override
    public int hashCode() {
        return getType();
    }

    abstract int getType();

    EffectNode copy() {
        // A shallow copy. Subclasses that hold mutable fields override this, as Duotone does.
        return (EffectNode) memberwiseClone();
    }

    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

}
