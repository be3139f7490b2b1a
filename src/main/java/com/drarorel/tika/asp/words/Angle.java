/*
 * Holds an angle as one double in 60000ths of a degree, builds it from degrees, raw units or a
 * rounded value, and compares instances by exact equality of that double.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class Angle
        implements Cloneable {

    Angle() {
        this(0);
    }

    Angle(double v) {
        value = v;
    }

    final Angle copy() {
        return (Angle) memberwiseClone();
    }

    /**
     * Builds from raw units and folds the result into one turn, so -30,000,000 becomes -8,400,000
     * after the remainder and then 13,200,000.
     */
    static Angle fromAngle(double v) {
        Angle angle = new Angle(v);
        angle.normalize();
        return angle;
    }

    static Angle fromDegrees(double degrees) {
        // 90 degrees gives 5,400,000 units.
        return new Angle(degrees * 60000);
    }

    static Angle fromRounded(double v) {
        return new Angle(NodeUtils.roundToInt(v));
    }

    public final boolean isEqualTo(Angle other) {
        if (NodeUtils.refEquals(null, other))
            return false;

        if (NodeUtils.refEquals(this, other))
            return true;

        if (other.value == value)
            return true;

        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (NodeUtils.refEquals(null, other))
            return false;

        if (NodeUtils.refEquals(this, other))
            return true;

        // The argument must be exactly Angle, so an instance of a subclass never compares equal
        // here.
        if (other.getClass() != Angle.class)
            return false;

        return isEqualTo((Angle) other);
    }

    @Override
    public int hashCode() {
        return BooleanHasher.hash(value);
    }

    // the value is kept in 60000ths of a degree
    private void normalize() {
        // One full turn; a positive value of exactly this size passes both checks unchanged, since
        // only magnitudes above it are reduced.
        double ang = 60000 * 360;
        if (Math.abs(value) > ang)
            value %= ang;

        while (value < 0)
            value += ang;
    }

    private double value;

    final double getValue() {
        return value;
    }

    final double getRadians() {
        return NodeUtils.toRadians(this.value);
    }

    final double getDegrees() {
        return value / 60000;
    }

    private Object memberwiseClone() {
        Object obj;
        try {
            // Angle implements Cloneable, so clone() does not throw here, and with a single double
            // field the shallow copy is independent.
            obj = clone();
        } catch (CloneNotSupportedException exp) {
            throw new IllegalStateException(exp);
        }
        return obj;
    }

}
