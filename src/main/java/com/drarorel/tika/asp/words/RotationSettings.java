/*
 * Holds a rotation angle, an integer mode, a scale and an optional shadow effect. Equality and
 * hashing cover all four, and copy duplicates the angle and the shadow instead of sharing them.
 * The defaults are 180 degrees, mode 0, scale 1 and no shadow.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RotationSettings implements Cloneable
{
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!NodeUtils.haveSameType(this, obj))
            return false;

        RotationSettings that = (RotationSettings) obj;

        return that.mode == mode && DoubleUtil.areEqual(that.scale, scale)
            && NodeUtils.areEqual(that.angle, angle)
            && NodeUtils.areEqual(that.shadow, shadow);
    }

    @Override
    public final int hashCode()
    {
        // The angle must be non-null here, since only the shadow is null-checked before hashing.
        int hash = angle.hashCode();
        hash ^= mode;
        hash ^= BooleanHasher.hash(scale);
        if (shadow != null)
            hash ^= shadow.hashCode();

        return hash;
    }

    final RotationSettings copy()
    {
        RotationSettings newEnvironment =
            (RotationSettings)memberwiseClone();
        // clone copies references, so the angle and the shadow are replaced with copies of their
        // own, while mode and scale are primitives that clone has already copied.
        newEnvironment.angle = angle.copy();
        newEnvironment.mode = mode;
        newEnvironment.scale = scale;
        if (shadow != null)
            newEnvironment.shadow = shadow.cloneDeep();

        return newEnvironment;
    }

    final Angle getAngle()
    {
        return angle;
    }

    final void setAngle(Angle value)
    {
        angle = value;
    }

    final int getMode()
    {
        return mode;
    }

    final void setMode(int value)
    {
        mode = value;
    }

    final double getScale()
    {
        return scale;
    }

    final void setScale(double value)
    {
        scale = value;
    }

    final EffectTriple getShadow()
    {
        return shadow;
    }

    final void setShadow(EffectTriple value)
    {
        shadow = value;
    }

    private Angle angle = Angle.fromDegrees(180.0);
    private int mode;
    private double scale = 1;
    private EffectTriple shadow;

    /**
     * Object.clone makes a shallow field copy. Because the class implements Cloneable, the checked
     * exception cannot arise here, and it is wrapped as an IllegalStateException.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
