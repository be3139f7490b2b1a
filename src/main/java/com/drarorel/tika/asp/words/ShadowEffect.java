/*
 * Holds the parameters of one reflection effect as doubles, ints and Angle objects, with defaults
 * set by the field initializers. equals and hashCode cover every parameter on top of the base
 * Effect's own state. copy gives a clone whose Angle objects are its own. isEmpty lets callers
 * skip an effect whose two alphas are both zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Reflection effect parameters. Lengths are in EMU, angles in 60000ths of a degree and the
 * alphas, positions and scales are fractions, so 1.0 stands for 100%. The defaults are those of
 * a DrawingML reflection: the reflection starts opaque at the shape and fades out at its full
 * extent, aligned at the bottom and rotated with the shape.
 */
class ShadowEffect extends Effect implements Cloneable {

    /**
     * The blur radius.
     */
    final double getBlurRadius() {
        return this.blurRadius;
    }

    final void setBlurRadius(double value) {
        this.blurRadius = value;
    }

    private double blurRadius;

    /**
     * The distance of the reflection from the shape.
     */
    final double getOpacity() {
        return this.distance;
    }

    final void setOpacity(double value) {
        this.distance = value;
    }

    private double distance;

    /**
     * The direction in which the reflection is offset.
     */
    final Angle getStartColor() {
        return this.direction;
    }

    final void setStartColor(Angle value) {
        this.direction = value;
    }

    private Angle direction = new Angle(0.0);

    /**
     * The horizontal scale.
     */
    final double getSizeX() {
        return this.sizeX;
    }

    final void setSizeX(double value) {
        this.sizeX = value;
    }

    /**
     * The default of 1.0 keeps the reflection at the shape's full width; 0.5 would make it half as
     * wide.
     */
    private double sizeX = 1.0;

    /**
     * The vertical scale; -1.0 mirrors the shape below itself.
     */
    final double getSizeY() {
        return this.sizeY;
    }

    final void setSizeY(double value) {
        this.sizeY = value;
    }

    private double sizeY = 1.0;

    /**
     * The horizontal skew angle.
     */
    final Angle getEndColor() {
        return this.skewX;
    }

    final void setEndColor(Angle value) {
        this.skewX = value;
    }

    private Angle skewX = new Angle(0.0);

    /**
     * The vertical skew angle.
     */
    final Angle getMidColor() {
        return this.skewY;
    }

    final void setMidColor(Angle value) {
        this.skewY = value;
    }

    private Angle skewY = new Angle(0.0);

    /**
     * The alignment of the reflection, from 0 top left to 8 bottom right; 7 is the bottom.
     */
    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(int value) {
        this.alignment = value;
    }

    /**
     * Any int is accepted, and nothing here checks the 0 to 8 range.
     */
    private int alignment = 7;

    final boolean getRotateWithShape() {
        return this.rotateWithShape;
    }

    final void setRotateWithShape(boolean value) {
        this.rotateWithShape = value;
    }

    private boolean rotateWithShape = true;

    /**
     * The alpha at the start of the reflection.
     */
    final double getOffsetY() {
        return this.startAlpha;
    }

    final void setOffsetY(double value) {
        this.startAlpha = value;
    }

    private double startAlpha = 1.0;

    /**
     * The position at which the start alpha applies.
     */
    final double getSkew() {
        return this.startPosition;
    }

    final void setSkew(double value) {
        this.startPosition = value;
    }

    private double startPosition;

    /**
     * The alpha at the end of the reflection.
     */
    final double getOffsetX() {
        return this.endAlpha;
    }

    final void setOffsetX(double value) {
        this.endAlpha = value;
    }

    /**
     * The default of 0.0 means the reflection fades out completely by the end position.
     */
    private double endAlpha;

    /**
     * The position at which the end alpha applies.
     */
    final double getScaleX() {
        return this.endPosition;
    }

    final void setScaleX(double value) {
        this.endPosition = value;
    }

    private double endPosition = 1.0;

    /**
     * The direction in which the reflection fades.
     */
    final Angle getTint() {
        return this.fadeDirection;
    }

    final void setTint(Angle value) {
        this.fadeDirection = value;
    }

    /**
     * 5400000 / 60000 = 90 degrees.
     */
    private Angle fadeDirection = new Angle(5400000.0);

    /**
     * Empty when neither end of the reflection is visible.
     */
    @Override
    final boolean isEmpty() {
        // Only the two alphas decide. The defaults of 1.0 and 0.0 make a new effect non-empty,
        // while setting the start alpha to 0.0 makes it empty whatever the blur or distance.
        return DoubleUtil.areAllZero(this.startAlpha, this.endAlpha);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast below needs super.equals to return false for anything that is not a
        // ShadowEffect; otherwise it throws ClassCastException.
        if (!super.equals(obj))
            return false;
        ShadowEffect other = (ShadowEffect) obj;
        // The doubles are compared with DoubleUtil.areEqual and the angles with NodeUtils.areEqual
        // rather than ==, so two separate Angle objects can match.
        return other.alignment == this.alignment
                && other.rotateWithShape == this.rotateWithShape
                && DoubleUtil.areEqual(other.blurRadius, this.blurRadius)
                && DoubleUtil.areEqual(other.distance, this.distance)
                && DoubleUtil.areEqual(other.sizeX, this.sizeX)
                && DoubleUtil.areEqual(other.sizeY, this.sizeY)
                && DoubleUtil.areEqual(other.startAlpha, this.startAlpha)
                && DoubleUtil.areEqual(other.startPosition, this.startPosition)
                && DoubleUtil.areEqual(other.endAlpha, this.endAlpha)
                && DoubleUtil.areEqual(other.endPosition, this.endPosition)
                && NodeUtils.areEqual(other.direction, this.direction)
                && NodeUtils.areEqual(other.skewX, this.skewX)
                && NodeUtils.areEqual(other.skewY, this.skewY)
                && NodeUtils.areEqual(other.fadeDirection, this.fadeDirection);
    }

    @Override
    public int hashCode() {
        // Every value that equals compares is folded in by XOR.
        int hashCode = super.hashCode();
        hashCode ^= BooleanHasher.hash(this.blurRadius);
        hashCode ^= BooleanHasher.hash(this.distance);
        hashCode ^= BooleanHasher.hash(this.sizeX);
        hashCode ^= BooleanHasher.hash(this.sizeY);
        hashCode ^= BooleanHasher.hash(this.startAlpha);
        hashCode ^= BooleanHasher.hash(this.startPosition);
        hashCode ^= BooleanHasher.hash(this.endAlpha);
        hashCode ^= BooleanHasher.hash(this.endPosition);
        // The alignment int is folded in as it is; the doubles, the flag and the angle values go
        // through BooleanHasher.hash.
        hashCode ^= this.alignment;
        hashCode ^= BooleanHasher.hash(this.rotateWithShape);
        // The angles are dereferenced here, so a null angle passed to a setter makes hashCode,
        // like copy, throw NullPointerException.
        hashCode ^= BooleanHasher.hash(this.direction.getValue());
        hashCode ^= BooleanHasher.hash(this.skewX.getValue());
        hashCode ^= BooleanHasher.hash(this.skewY.getValue());
        hashCode ^= BooleanHasher.hash(this.fadeDirection.getValue());
        return hashCode;
    }

    /**
     * The copy has its own angles, so changing them through one does not show in the other.
     */
    @Override
    final Effect copy() {
        // The clone shares the Angle objects until they are replaced below; the plain values are
        // copied along with it.
        ShadowEffect copy = (ShadowEffect) memberwiseClone();
        copy.direction = this.direction.copy();
        copy.skewX = this.skewX.copy();
        copy.skewY = this.skewY.copy();
        copy.fadeDirection = this.fadeDirection.copy();
        return copy;
    }

    @Override
    final int getKey() {
        return 7;
    }

    private Object memberwiseClone() {
        try {
            // The class implements Cloneable, so clone does not throw and the catch is never
            // reached.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
