/*
 * An ordered chain of color modifiers used as one. convertText passes the color through each
 * modifier in insertion order, so each modifier receives the previous one's result. Equality
 * compares the two modifier lists, and the hash combines the modifier hashes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class ColorModifierList implements ElementContext, Cloneable {
    @Override
    public final Color2 convertText(Color2 color) {
        // With no modifiers, the input color is returned unchanged.
        Color2 result = color;
        for (ElementContext modifier : modifiers) {
            result = modifier.convertText(result);
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!NodeUtils.isSameType(this, obj)) {
            return false;
        }
        ColorModifierList list = (ColorModifierList) obj;
        return NodeUtils.equalLists(list.modifiers, modifiers);
    }

    @Override
    public final int hashCode() {
        // XOR ignores order, so lists holding the same modifiers in a different order hash alike.
        // Two modifiers with equal hashes cancel out: for example, a list of two equal modifiers
        // hashes to 0.
        int code = 0;
        for (ElementContext modifier : modifiers) {
            code ^= modifier.hashCode();
        }
        return code;
    }

    @Override
    public final ElementContext getParentContext() {
        // Object.clone is shallow, so the copy refers to the same modifiers list object as this
        // instance.
        return (ElementContext) memberwiseClone();
    }

    @Override
    public final int getLevel() {
        return 28;
    }

    public final void addModifier(ElementContext modifier) {
        // A null modifier is dropped without an error.
        if (modifier != null) {
            NodeUtils.addItem(modifiers, modifier);
        }
    }

    @Override
    public final void writeAttribute(String name, XmlWriter output) {
        // The list has no XML form of its own, so writing it always throws.
        throw new IllegalArgumentException(
                "Unexpected Dml color modifier type.");
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private ArrayList<ElementContext> modifiers = new ArrayList<>();
}
