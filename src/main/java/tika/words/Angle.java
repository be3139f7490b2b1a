/*
 * Holds an angle as a double count of 60000ths of a degree. Factories build it from degrees, from
 * rounded units or from units normalized into one turn, and it converts back to degrees and
 * radians. Equality and hashing both use that single raw double. copy is a shallow clone, which is
 * enough because the raw double is the only state.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;

// Angles are held in 60000ths of a degree.
class Angle implements Cloneable {
    Angle() {
        this(0.0);
    }

    Angle(
        double angle) {
        angleUnits = angle;
    }

    private double angleUnits;

    final Angle copy() {
        return (Angle)memberwiseClone();
    }

    /**
     * Wraps the raw units into one turn through normalize, so -90° (-5400000) becomes 16200000,
     * which is 270°.
     */
    static Angle ofNormalized(
        double angle) {
        var result = new Angle(angle);
        result.normalize();
        return result;
    }

    /**
     * For example, 90 degrees becomes 5400000 units.
     */
    static Angle ofDegrees(
        double degrees) {
        return new Angle(degrees * 60000.0);
    }

    static Angle ofRounded(
        double angle) {
        return new Angle(CollectionUtil.round(angle));
    }

    public final boolean equalsAngle(
        final Angle other) {
        if (CollectionUtil.referenceEquals(null, other))
            return false;
        if (CollectionUtil.referenceEquals(this, other))
            return true;
        if (other.angleUnits == angleUnits)
            return true;
        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        // The exact class check means an instance of a subclass never equals a plain Angle through
        // this method.
        if (obj.getClass() != Angle.class)
            return false;
        return equalsAngle((Angle)obj);
    }

    @Override
    public int hashCode() {
        return BoolHash.hashDouble(angleUnits);
    }

    /**
     * The % operator keeps the sign, so -450° (-27000000) first becomes -5400000 and then
     * 16200000. Exactly 360° stays at 21600000, because only larger magnitudes are reduced.
     */
    private void normalize() {
        final double maximumAngleUnits = 360.0 * 60000.0;
        if (Math.abs(angleUnits) > maximumAngleUnits)
            angleUnits %= maximumAngleUnits;
        while (angleUnits < 0.0)
            angleUnits += maximumAngleUnits;
    }

    final double getValue() {
        return angleUnits;
    }

    final double toRadians() {
        return CollectionUtil.unitsToRadians(angleUnits);
    }

    final double toDegrees() {
        return angleUnits / 60000.0;
    }

    /**
     * Turns the CloneNotSupportedException, which the Cloneable declaration rules out, into an
     * unchecked error.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
