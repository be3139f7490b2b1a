/*
 * Effect node holding two colors, with value equality, hashing and a deep copy over those colors.
 * Its type code is 11.
 */
package com.drarorel.tika.asp.words;

// Duotone effect defined by two colors
final class Duotone extends EffectNode implements Cloneable {

    @Override
    final int getType() {
        return 11;
    }

    @Override
    public final boolean equals(Object obj) {
        // The base check already requires the same class and type, so the cast below cannot fail.
        if (!super.equals(obj))
            return false;
        Duotone other = (Duotone) obj;
        return NodeUtils.areEqual(other.firstColor, firstColor) && NodeUtils.areEqual(other.secondColor, secondColor);
    }

    @Override
    public final int hashCode() {
        // XORs the type code with each non-null color hash. Swapping the two colors gives the same
        // hash, which is allowed because equals still tells them apart.
        int hashCode = super.hashCode();
        if (firstColor != null)
            hashCode ^= firstColor.hashCode();
        if (secondColor != null)
            hashCode ^= secondColor.hashCode();
        return hashCode;
    }

    @Override
    final EffectNode copy() {
        // The memberwise clone shares the color references. Each non-null one is then replaced by
        // its own copy() so the clone and the original do not share them.
        Duotone clone = (Duotone) this.memberwiseClone();
        if (firstColor != null)
            clone.firstColor = firstColor.copy();
        if (secondColor != null)
            clone.secondColor = secondColor.copy();
        return clone;
    }

    private DmlColor firstColor;

    final DmlColor getFirstColor() {
        return firstColor;
    }

    final void setFirstColor(DmlColor firstColor) {
        this.firstColor = firstColor;
    }

    private DmlColor secondColor;

    final DmlColor getSecondColor() {
        return secondColor;
    }

    final void setSecondColor(DmlColor secondColor) {
        this.secondColor = secondColor;
    }

    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException impossible) {
            throw new IllegalStateException(impossible);
        }
    }
}
