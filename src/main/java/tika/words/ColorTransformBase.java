/*
 * Default for color transforms: apply returns its input unchanged, and two transforms are equal
 * when they share a runtime type and transform type, which also serves as the hash.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

abstract class ColorTransformBase implements ContextNode {

    @Override
    public abstract int getTransformType();

    @Override
    public ColorValue apply(ColorValue x) {
        return x;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!CollectionUtil.haveSameType(this, obj)) return false;
        var other = (ColorTransformBase)obj;
        return other.getTransformType() == this.getTransformType();
    }

    @Override
    public int hashCode() {
        return this.getTransformType();
    }
}
