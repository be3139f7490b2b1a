/*
 * Defines an Effect2 of type 4 holding an ordered list of child effects. Equality adds an
 * element-wise list comparison to the base check. The hash XORs each child's hash into the base
 * hash, so reordering children changes equality but not the hash.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ColorList2 extends Effect2 {
    @Override
    final int getType() {
        return 4;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (!super.equals(obj))
            return false;
        return CollectionUtil.listEquals(((ColorList2)obj).children,
                                  this.children);
    }

    @Override
    public final int hashCode() {
        var result = super.hashCode();
        for (var child : children)
            result ^= child.hashCode();
        return result;
    }

    /**
     * Returns the live list, so children added by callers take part in equals and hashCode at
     * once.
     */
    final ArrayList<Effect2> getChildren() {
        return children;
    }

    private ArrayList<Effect2> children = new ArrayList<Effect2>();
}
