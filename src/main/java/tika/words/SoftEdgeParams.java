/*
 * Holds a soft-edge setting made of an optional color and a radius. equals adds a nullable color
 * check and an approximate radius check to the base check. hashCode XORs both into the base hash,
 * and copy() replaces the clone's color with color.copy().
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

class SoftEdgeParams extends Effect implements Cloneable {
    private AbstractColor color;
    private double radius;

    @Override
    public boolean equals(Object obj) {
        if(!super.equals(obj)) {
            return false;
        } else {
            SoftEdgeParams other = (SoftEdgeParams)obj;
            return CollectionUtil.equalsNullable(other.color, this.color) && MathUtil.approxEquals(other.radius, this.radius);
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        if(this.color != null) {
            hash ^= this.color.hashCode();
        }

        hash ^= BoolHash.hashOf(this.radius);
        return hash;
    }

    @Override
    final Effect copy() {
        SoftEdgeParams copy = (SoftEdgeParams)this.memberwiseClone();
        if(this.color != null) {
            copy.color = this.color.copy();
        }

        return copy;
    }

    @Override
    final int getTypeId() {
        return 5;
    }

    @Override
    final boolean isEmpty() {
        // A radius of zero, as judged by MathUtil.isZero, marks the effect as empty whatever the
        // color.
        return MathUtil.isZero(this.radius);
    }

    final AbstractColor getColor() {
        return this.color;
    }

    final void setColor(AbstractColor color) {
        this.color = color;
    }

    final double getRadius() {
        return this.radius;
    }

    final void setRadius(double radius) {
        this.radius = radius;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so the checked exception is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }
}
