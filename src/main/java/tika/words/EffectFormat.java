/*
 * Value object for an effect: two ShapeSize colors, two AbstractColor transforms, x and y offsets,
 * blur radius, a size factor defaulting to 7, and a presence flag. equals compares offsets and
 * blur radius with a tolerance, the size factor exactly and the four references by value. The
 * presence flag and extensions are left out of equality. copy clones the object, then replaces
 * each nested object with its copy and sets the extensions from copyExtensions.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

final class EffectFormat extends AbstractExtensible implements Cloneable {
    
    EffectFormat() {
        this(false);
    }
    
    EffectFormat(boolean present) {
        this.present = present;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of different runtime types are unequal even if every field matches.
        if (!CollectionUtil.haveSameType(this, obj)) {
            return false;
        }
        EffectFormat format = (EffectFormat) obj;
        return (format.sizeFactor == this.sizeFactor) &&
                MathUtil.nearlyEqual(format.offsetX, this.offsetX) &&
                MathUtil.nearlyEqual(format.offsetY, this.offsetY) &&
                MathUtil.nearlyEqual(format.blurRadius, this.blurRadius) &&
                CollectionUtil.areEqual(format.firstColor, this.firstColor) &&
                CollectionUtil.areEqual(format.secondColor, this.secondColor) &&
                CollectionUtil.areEqual(format.firstTransform, this.firstTransform) &&
                CollectionUtil.areEqual(format.secondTransform, this.secondTransform);
    }
    
    @Override
    public final int hashCode() {
        // Null references contribute 0. Because the parts are XORed, two references with equal
        // hashes cancel each other out, as when both colors hash alike.
        int h = 0;
        if (firstColor != null) {
            h ^= firstColor.hashCode();
        }
        if (secondColor != null) {
            h ^= secondColor.hashCode();
        }
        if (firstTransform != null) {
            h ^= firstTransform.hashCode();
        }
        if (secondTransform != null) {
            h ^= secondTransform.hashCode();
        }
        return h ^ BoolHash.hashOf(offsetX)
                ^ BoolHash.hashOf(offsetY)
                ^ BoolHash.hashOf(blurRadius)
                ^ sizeFactor;
    }
    
    final EffectFormat copy() {
        // Shallow copy through Object.clone; it carries over the presence flag and the primitive
        // fields.
        EffectFormat clone = (EffectFormat) memberwiseClone();
        if (firstColor != null) {
            clone.firstColor = firstColor.copy();
        }
        if (secondColor != null) {
            clone.secondColor = secondColor.copy();
        }
        if (firstTransform != null) {
            clone.firstTransform = firstTransform.copy();
        }
        if (secondTransform != null) {
            clone.secondTransform = secondTransform.copy();
        }
        clone.offsetX = this.offsetX;
        clone.offsetY = this.offsetY;
        clone.blurRadius = this.blurRadius;
        clone.sizeFactor = this.sizeFactor;
        // The clone receives the result of copyExtensions.
        clone.setExtensions(copyExtensions());
        return clone;
    }
    
    final ShapeSize getFirstColor() {
        return firstColor;
    }
    
    final void setFirstColor(ShapeSize value) {
        firstColor = value;
    }
    
    final ShapeSize getSecondColor() {
        return secondColor;
    }
    
    final void setSecondColor(ShapeSize value) {
        secondColor = value;
    }
    
    final AbstractColor getFirstTransform() {
        return firstTransform;
    }
    
    final void setFirstTransform(AbstractColor value) {
        firstTransform = value;
    }
    
    final AbstractColor getSecondTransform() {
        return secondTransform;
    }
    
    final void setSecondTransform(AbstractColor value) {
        secondTransform = value;
    }
    
    final double getOffsetX() {
        return offsetX;
    }
    
    final void setOffsetX(double value) {
        this.offsetX = value;
    }
    
    final double getOffsetY() {
        return offsetY;
    }
    
    final void setOffsetY(double value) {
        this.offsetY = value;
    }
    
    final double getBlurRadius() {
        return blurRadius;
    }
    
    final void setBlurRadius(double value) {
        blurRadius = value;
    }
    
    final int getSizeFactor() {
        return sizeFactor;
    }
    
    final void setSizeFactor(int value) {
        sizeFactor = value;
    }
    
    final boolean isPresent() {
        return present;
    }
    
    /**
     * Default size factor is 7 until setSizeFactor is called.
     */
    private int sizeFactor = 7;
    
    /**
     * Set only through a constructor; there is no setter, and copies keep it.
     */
    private boolean present;
    
    private ShapeSize firstColor;
    
    private ShapeSize secondColor;
    
    private AbstractColor firstTransform;
    
    private AbstractColor secondTransform;
    
    private double offsetX;
    
    private double offsetY;
    
    private double blurRadius;
    
    private Object memberwiseClone() {
        // The class implements Cloneable, so the checked exception is only rethrown unchecked.
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
