/*
 * Holds the settings of a reflection effect: color, distance, angle, radius, alignment, two offset
 * angles, two scale factors and a rotate-with-shape flag. equals checks the base class first and
 * then compares every field. hashCode folds the same fields into the base hash by XOR. copy()
 * clones the object and replaces the clone's color with color.copy().
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

class ReflectionParams extends Effect implements Cloneable {
    private AbstractColor color;

    @Override
    public boolean equals(Object obj) {
        if(!super.equals(obj)) {
            return false;
        } else {
            ReflectionParams other = (ReflectionParams)obj;
            // alignment and rotateWithShape must match exactly, the four doubles only
            // approximately, and color and the three angles through CollectionUtil.equalsNullable.
            return this.rotateWithShape == other.rotateWithShape && this.alignment == other.alignment && MathUtil.approxEquals(other.distance, this.distance) && MathUtil.approxEquals(other.radius, this.radius) && MathUtil.approxEquals(other.scaleX, this.scaleX) && MathUtil.approxEquals(other.scaleY, this.scaleY) && CollectionUtil.equalsNullable(other.color, this.color) && CollectionUtil.equalsNullable(other.angle, this.angle) && CollectionUtil.equalsNullable(other.offsetX, this.offsetX) && CollectionUtil.equalsNullable(other.offsetY, this.offsetY);
        }
    }

    @Override
    public int hashCode() {
        // angle, offsetX and offsetY are read without null checks; their field initialisers make
        // them non-null on a new instance.
        int hash = super.hashCode();
        if(this.color != null) {
            hash ^= this.color.hashCode();
        }

        hash ^= BoolHash.hashOf(this.distance);
        hash ^= BoolHash.hashOf(this.angle.getValue());
        hash ^= BoolHash.hashOf(this.radius);
        hash ^= this.alignment;
        hash ^= BoolHash.hashOf(this.offsetX.getValue());
        hash ^= BoolHash.hashOf(this.offsetY.getValue());
        hash ^= BoolHash.hashOf(this.scaleX);
        hash ^= BoolHash.hashOf(this.scaleY);
        hash ^= BoolHash.hashOfBool(this.rotateWithShape);
        return hash;
    }

    @Override
    final Effect copy() {
        ReflectionParams copy = (ReflectionParams)this.memberwiseClone();
        if(this.color != null) {
            copy.color = this.color.copy();
        }

        return copy;
    }

    @Override
    final int getTypeId() {
        return 6;
    }

    @Override
    final boolean isEmpty() {
        // Passes the seven numeric settings, with the three angles converted to degrees, to
        // MathUtil.isNeutral; color, alignment and rotateWithShape play no part.
        return MathUtil.isNeutral(this.distance, this.angle.toDegrees(), this.radius, this.offsetX.toDegrees(), this.offsetY.toDegrees(), this.scaleX, this.scaleY);
    }

    final boolean isUnscaled() {
        // True only when both scale factors are zero; with their 1.0 defaults a new instance gives
        // false.
        return MathUtil.isZero(this.scaleX) && MathUtil.isZero(this.scaleY);
    }

    final AbstractColor getColor() {
        return this.color;
    }

    final void setColor(AbstractColor color) {
        this.color = color;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(int value) {
        this.alignment = value;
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

    final Angle getOffsetX() {
        return this.offsetX;
    }

    final void setOffsetX(Angle offsetX) {
        this.offsetX = offsetX;
    }

    final Angle getOffsetY() {
        return this.offsetY;
    }

    final void setOffsetY(Angle offsetY) {
        this.offsetY = offsetY;
    }

    final double getScaleX() {
        return this.scaleX;
    }

    final void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    final double getScaleY() {
        return this.scaleY;
    }

    final void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    final boolean isRotateWithShape() {
        return this.rotateWithShape;
    }

    final void setRotateWithShape(boolean rotateWithShape) {
        this.rotateWithShape = rotateWithShape;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * These initialisers run before any constructor body, so the defaults below hold for every new
     * instance and for copies made from one.
     */
    private double distance;
    private Angle angle = new Angle(0.0D);
    private double radius;
    /**
     * Alignment starts at 7, and hashCode XORs it in as a raw int.
     */
    private int alignment = 7;
    private Angle offsetX = new Angle(0.0D);
    private Angle offsetY = new Angle(0.0D);
    private double scaleX = 1.0D;
    private double scaleY = 1.0D;
    /**
     * The flag starts true; equals compares it exactly, and hashCode folds it in through
     * BoolHash.hashOfBool.
     */
    private boolean rotateWithShape = true;
}
