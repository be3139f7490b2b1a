/*
 * Value object for 3D scene settings: a rotation angle, a depth, a scale and an optional light.
 * Equality and hashing cover all four fields, and copy gives a clone whose rotation and light are
 * their own copies. This lets a copy be changed without affecting the original.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.InternalUtil;
import tika.words.internal.MathUtil;

final class Scene3D2 implements Cloneable
{
    @Override public final boolean equals(Object o)
    {
        if (o == this)
            return true;
        // Only objects of the same runtime type can be equal; scale is compared with
        // MathUtil.areEqual, not with ==.
        if (!InternalUtil.sameType(this, o))
            return false;
        Scene3D2 s = (Scene3D2)o;
        return s.depth == this.depth && MathUtil.areEqual(s.scale, this.scale) && InternalUtil.objectsEqual(s.rotation, this.rotation) && InternalUtil.objectsEqual(s.light, this.light);
    }

    @Override public final int hashCode()
    {
        // Rotation is read without a null check, so hashCode and copy both need a non-null
        // rotation; light is mixed in only when present.
        int h = this.rotation.hashCode();
        h ^= this.depth;
        h ^= BoolHash.hashDouble(this.scale);
        if (this.light != null)
            h ^= this.light.hashCode();
        return h;
    }

    final Scene3D2 copy()
    {
        // The clone shares every reference with this object until the lines below replace rotation
        // and light with copies; the depth and scale assignments repeat what the clone already
        // holds.
        Scene3D2 result = (Scene3D2)this.memberwiseClone();
        result.rotation = this.rotation.copy();
        result.depth = this.depth;
        result.scale = this.scale;
        if (this.light != null)
            result.light = this.light.copy();
        return result;
    }

    final Angle getRotation()
    {
        return this.rotation;
    }

    final void setRotation(Angle value)
    {
        this.rotation = value;
    }

    final int getDepth()
    {
        return this.depth;
    }

    final void setDepth(int value)
    {
        this.depth = value;
    }

    final double getScale()
    {
        return this.scale;
    }

    final void setScale(double value)
    {
        this.scale = value;
    }

    final TripleKey getLight()
    {
        return this.light;
    }

    final void setLight(TripleKey value)
    {
        this.light = value;
    }

    /**
     * The defaults are a rotation of 180 degrees, depth 0, scale 1 and no light.
     */
    private Angle rotation = Angle.ofDegrees(180);
    private int depth;
    private double scale = 1;
    private TripleKey light;

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so Object.clone does not throw here; the wrapper
            // only turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
