package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

/** A list of color modifiers. */
final class ColorModifierList implements ContextNode, Cloneable {

    /** Applies modifiers from the list to a base color. */
    @Override
    public final ColorValue apply(ColorValue baseColor) {
        // Modifiers run in insertion order, each taking the previous result. An empty list returns
        // the base color unchanged.
        ColorValue c = baseColor;
        for (ContextNode mod : modifiers)
            c = mod.apply(c);
        return c;
    }

    /** Compares modifiers in two lists. */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!CollectionUtil.sameClass(this, obj))
            return false;
        else {
            ArrayList<ContextNode> otherModifiers = ((ColorModifierList) obj).modifiers;
            return CollectionUtil.equalLists(otherModifiers, this.modifiers);
        }
    }

    /** Combines the modifier hash codes with XOR. */
    @Override
    public final int hashCode() {
        // XOR ignores order, an empty list hashes to 0, and two equal modifiers cancel each other
        // out.
        int hash = 0;
        for (ContextNode mod : modifiers)
            hash ^= mod.hashCode();
        return hash;
    }

    /** Returns a shallow copy of this list. */
    @Override
    public final ContextNode getChild() {
        // Object.clone copies the field reference, so the copy shares the same modifiers list with
        // this one.
        return (ContextNode) memberwiseClone();
    }

    @Override
    public final int getLevel() {
        return 28;
    }

    /**
     * Allows to add a modifier.
     *
     * @param modifier Modifier to add.
     */
    public final void addModifier(ContextNode modifier) {
        // A null modifier is silently ignored.
        if (modifier != null)
            CollectionUtil.addItem(modifiers, modifier);
    }

    /** Not supported for a list; always throws. */
    @Override
    public final void setProperty(String text, DocxPartWriter writer) {
        // This always throws; a list is never written as a single property.
        throw new IllegalArgumentException("Unexpected Dml color modifier type.");
    }

    private ArrayList<ContextNode> modifiers = new ArrayList<>();

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
