/*
 * Holds a preset shadow's colour, angle, distance and style and supplies the equality, hashing and
 * copying the base Effect relies on. equals and hashCode defer to the base class first and then
 * compare or mix the four fields; copy starts from a field-by-field clone and then gives the
 * colour its own copy.
 */
package com.drarorel.tika.asp.words;

/**
 * Shadow effect with a colour, an angle, a distance and an integer style. It reports key 2 to the
 * base Effect.
 */
final class PresetShadowEffect extends Effect implements Cloneable {
    @Override
    public final boolean equals(Object obj) {
        // The cast below relies on super.equals returning false for objects that are not
        // PresetShadowEffect.
        if (!super.equals(obj)) {
            return false;
        }
        PresetShadowEffect other = (PresetShadowEffect) obj;
        int style = other.style;
        // Style is compared exactly, distance through DoubleUtil.areEqual rather than ==, and
        // colour and angle through NodeUtils.areEqual.
        if (style == this.style 
            && com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(other.distance, this.distance) 
            && com.drarorel.tika.asp.words.internal.NodeUtils.areEqual(other.color, this.color)) {
            Angle angle = other.angle;
            if (com.drarorel.tika.asp.words.internal.NodeUtils.areEqual(angle, this.angle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes in the same four fields that equals compares; color may be null and is then left
        // out.
        int hashCode = super.hashCode();
        if (color != null) {
            hashCode ^= color.hashCode();
        }
        
        // setAngle must not be given null, or this line throws.
        hashCode ^= com.drarorel.tika.asp.words.internal.BooleanHasher.hash(angle.getValue());
        
        hashCode ^= com.drarorel.tika.asp.words.internal.BooleanHasher.hash(distance);
        
        hashCode ^= style;
        
        return hashCode;
    }

    @Override
    final Effect copy() {
        // Only color is given its own copy here; every other field keeps what the clone step
        // produced.
        PresetShadowEffect copy = (PresetShadowEffect) memberwiseClone();
        if (color != null) {
            copy.color = color.copy();
        }
        
        return copy;
    }

    @Override
    final int getKey() { return 2; }

    /**
     * May be null; hashCode and copy both check for that.
     */
    private DmlColor color;
    final DmlColor getColor() { return color; }
    final void setColor(DmlColor value) { color = value; }

    private Angle angle;
    final Angle getAngle() { return angle; }
    final void setAngle(Angle value) { angle = value; }

    /**
     * Compared through DoubleUtil.areEqual in equals.
     */
    private double distance;
    final double getDistance() { return distance; }
    final void setDistance(double value) { distance = value; }

    private int style;
    final int getStyle() { return style; }
    final void setStyle(int value) { style = value; }

    /**
     * angle starts non-null because hashCode calls angle.getValue() without a null check.
     */
    PresetShadowEffect() { angle = new Angle(); }

    /**
     * The class implements Cloneable, so the catch is not expected to run; it turns the checked
     * exception into an unchecked one.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
