/*
 * Defines an Effect2 of type 3 that wraps one AbstractColor spec, which may be null. Equality and
 * hashing include the spec, and a null spec hashes as 0. copy clones shallowly and then gives the
 * clone its own copy of the spec, so changing one spec does not affect the other.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ColorSpecHolder
    extends Effect2
    implements Cloneable {
    @Override
    final int getType() {
        return 3;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (!super.equals(obj))
            return false;
        return CollectionUtil.objectEquals(((ColorSpecHolder)obj).spec,
                                  this.spec);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ (spec == null ? 0 : spec.hashCode());
    }

    @Override
    final Effect2 copy() {
        var copy = (ColorSpecHolder)memberwiseClone();
        if (spec != null)
            copy.spec = spec.copy();
        return copy;
    }

    final AbstractColor getSpec() {
        return spec;
    }

    final void setSpec(
        final AbstractColor value) {
        spec = value;
    }

    private AbstractColor spec;

    /**
     * Turns the CloneNotSupportedException, which Cloneable rules out, into an unchecked error.
     */
    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
