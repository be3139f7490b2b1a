/*
 * Holds the settings of one shadow effect: a color, a distance, an angle and a radius. equals adds
 * to the base check a comparison of color and angle through CollectionUtil.equalsNullable and of
 * the two doubles through MathUtil.approxEquals. hashCode XORs the same values into the base hash,
 * and copy() clones the object before replacing the clone's color.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

final class InnerShadowParams extends Effect implements Cloneable {
    private AbstractColor color;
    private double distance;
    /**
     * Starts as a zero angle, so hashCode can read its value on a new instance without a null
     * check.
     */
    private Angle angle = new Angle(0.0D);
    private double radius;

    final AbstractColor getColor() {
        return this.color;
    }

    final void setColor(AbstractColor color) {
        this.color = color;
    }

    final double getDistance() {
        return this.distance;
    }

    final void setDistance(double distance) {
        this.distance = distance;
    }

    final Angle getAngle() {
        return this.angle;
    }

    final void setAngle(Angle angle) {
        this.angle = angle;
    }

    final double getRadius() {
        return this.radius;
    }

    final void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public final boolean equals(Object obj) {
        if(!super.equals(obj)) {
            return false;
        } else {
            InnerShadowParams other = (InnerShadowParams)obj;
            return CollectionUtil.equalsNullable(other.color, this.color) && CollectionUtil.equalsNullable(other.angle, this.angle) && MathUtil.approxEquals(other.distance, this.distance) && MathUtil.approxEquals(other.radius, this.radius);
        }
    }

    @Override
    public final int hashCode() {
        int hash = super.hashCode();
        if(this.color != null) {
            hash ^= this.color.hashCode();
        }

        hash ^= BoolHash.hashOf(this.distance);
        hash ^= BoolHash.hashOf(this.angle.getValue());
        hash ^= BoolHash.hashOf(this.radius);
        return hash;
    }

    @Override
    final Effect copy() {
        // After cloning, the clone's color is replaced by the result of color.copy(); a null color
        // is left as it is.
        InnerShadowParams copy = (InnerShadowParams)this.memberwiseClone();
        if(this.color != null) {
            copy.color = this.color.copy();
        }

        return copy;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so the checked exception is wrapped in an
            // IllegalStateException rather than declared by copy().
            throw new IllegalStateException(e);
        }
    }

    @Override
    final int getTypeId() {
        return 1;
    }
}
