/*
 * Holds an optional AbstractColor alongside the state inherited from Effect2, and extends
 * equality, hashing and copying to cover it. copy clones the object shallowly and then copies the
 * color, so a duplicate and its original never share the transform object.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

/** An effect item that holds a color. */
final class ColorWithTransform extends Effect2 implements Cloneable {

    @Override
    final int getType() {
        return 10;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        // Two null transforms compare equal; the cast relies on super.equals returning true only
        // for a ColorWithTransform.
        return CollectionUtil.equalOrBothNull(((ColorWithTransform) obj).transform, this.transform);
    }

    @Override
    public final int hashCode() {
        int hashCode = super.hashCode();
        if (transform != null)
            hashCode ^= transform.hashCode();
        return hashCode;
    }

    /** Creates a copy of the item. */
    @Override
    final Effect2 copy() {
        ColorWithTransform dup = (ColorWithTransform) this.memberwiseClone();
        if (transform != null)
            dup.transform = transform.copy();
        return dup;
    }

    private AbstractColor transform;

    final AbstractColor getTransform() {
        return transform;
    }

    final void setTransform(AbstractColor value) {
        transform = value;
    }

    @Override
    protected final Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
