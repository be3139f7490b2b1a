/*
 * Value holder for an effect shape plus two ints, direction and offset. Equality and hashing cover
 * all three fields. duplicate gives a copy whose shape is deep-cloned, so the copy never shares
 * the shape object with its source.
 */
package com.drarorel.tika.asp.words;

final class ShapeBounds implements Cloneable {
    private EffectTriple shape;
    private int direction;
    private int offset;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (NodeUtils.isSameClass(this, obj) && ((ShapeBounds) obj).offset == this.offset && ((ShapeBounds) obj).direction == this.direction && NodeUtils.areEqual(((ShapeBounds) obj).shape, this.shape)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null shape adds 0 to the hash. With a null shape, direction 3 and offset 5 give 3^5 =
        // 6, and swapping them gives 6 as well, so such pairs collide.
        int rawBounds = 0;
        if (this.shape != null) {
            rawBounds = 0 ^ this.shape.hashCode();
        }
        return (rawBounds ^ this.direction) ^ this.offset;
    }

    final ShapeBounds duplicate() {
        // The field-by-field clone shares the shape reference until the next line replaces it with
        // a deep copy.
        ShapeBounds state = (ShapeBounds) memberwiseClone();
        if (this.shape != null) {
            state.shape = this.shape.cloneDeep();
        }
        state.direction = this.direction;
        state.offset = this.offset;
        return state;
    }

    final EffectTriple getShape() {
        return this.shape;
    }

    final void setShape(EffectTriple value) {
        this.shape = value;
    }

    final int getDirection() {
        return this.direction;
    }

    final void setDirection(int value) {
        this.direction = value;
    }

    final int getOffset() {
        return this.offset;
    }

    final void setOffset(int value) {
        this.offset = value;
    }

    /**
     * The class implements Cloneable, so Object.clone is allowed here. The checked exception is
     * only rethrown as an unchecked one.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
