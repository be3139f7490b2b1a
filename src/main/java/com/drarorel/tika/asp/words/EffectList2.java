/*
 * Holds three optional DmlColor effects, and copy() gives each copy its own effect objects. copy()
 * first clones the object shallowly, then replaces each non-null effect with that effect's copy().
 * memberwiseClone wraps Object.clone, which cannot fail on a Cloneable class, and turns the
 * checked exception into IllegalStateException. isEmpty is true only while all three effects are
 * null.
 */
package com.drarorel.tika.asp.words;

final class EffectList2 implements Cloneable {
    final EffectList2 copy() {
        EffectList2 element = (EffectList2)memberwiseClone();
        if (shadow != null)
            element.shadow = shadow.copy();
        if (glow != null)
            element.glow = glow.copy();
        if (softEdge != null)
            element.softEdge = softEdge.copy();
        return element;
    }

    final DmlColor getShadow() {
        return shadow;
    }

    final void setShadow(DmlColor value) {
        shadow = value;
    }

    final DmlColor getGlow() {
        return glow;
    }

    final void setGlow(DmlColor value) {
        glow = value;
    }

    final DmlColor getSoftEdge() {
        return softEdge;
    }

    final void setSoftEdge(DmlColor value) {
        softEdge = value;
    }

    public final boolean isEmpty() {
        return (shadow == null && glow == null && softEdge == null);
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private DmlColor shadow;

    private DmlColor glow;

    private DmlColor softEdge;
}
