/*
 * Holds fill, line, effect, 3-D scene and extra property data for a shape, and provides deep copy,
 * value equality and hashing over those parts. Fill and line are created on demand by their
 * getters, while peekFill and peekLine return the stored values without creating anything. equals
 * and hashCode go through those getters, so calling them allocates a default fill and line on any
 * instance that lacks them. isEmpty looks only at fill, line and the extra list.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ShapeProperties2 extends AbstractExtensible implements Cloneable
{
    /**
    Creates a copy of this object.

    @return the copy of this ShapeProperties.
    */
    final ShapeProperties2 copy()
    {
        // Field-by-field clone through Object.clone, which succeeds because the class implements
        // Cloneable. Each non-null owned part is then replaced with a copy so the clone does not
        // share it.
        ShapeProperties2 sp = (ShapeProperties2)this.memberwiseClone();
        if (this.fill != null)
            sp.fill = this.fill.duplicate();
        if (line != null)
            sp.line = this.line.copy();

        if (this.extraList != null)
            sp.extraList = this.extraList.deepCopy();
        if (effectList != null)
        {
            Scene3D effectList2 = effectList.copy();
            sp.effectList = effectList2;
        }
        if (scene3d != null)
        {
            EffectFormat scene3d2 = scene3d.copy();
            sp.scene3d = scene3d2;
        }
        // Extensions are copied last, through the base class helper.
        sp.setExtensions(this.copyExtensions());
        return sp;
    }

    /**
    Implementation of object.Equals.

    @param obj The object to compare with this.
    @return True if equal.
    */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!CollectionUtil.sameClass(this, obj))
            return false;
        ShapeProperties2 other = (ShapeProperties2) obj;
        // Fill and line are compared first through the getters, which create defaults on either
        // side when a part is missing. A missing fill is therefore compared as a newly created
        // ShapeRunRenderer.
        if (this.getFill().equals(other.getFill()) && this.getLine().equals(other.getLine()))
        {
            // Each optional part counts as different only when CollectionUtil.areEqual rejects the
            // pair and this side is either null or its own equals also rejects the other.
            if
                (
                    !CollectionUtil.areEqual(this.effectList, other.effectList)
                    &&
                    (
                        this.effectList == null
                            ||
                        !this.effectList.equals(other.effectList)
                    )
                )
                return false;
            if
                (
                    !CollectionUtil.areEqual(this.scene3d, other.scene3d)
                    &&
                    (
                        this.scene3d == null
                        ||
                        !this.scene3d.equals(other.scene3d)
                    )
                )
                return false;
            if
                (
                    !CollectionUtil.areEqual(this.extraList, other.extraList)
                    &&
                    (
                        this.extraList == null
                        ||
                        !this.extraList.equals(other.extraList)
                    )
                )
                return false;
            else
                return true;
        }
        else
            return false;

    }

    /**
    Implementation of object.GetHashCode.

    @return The hash code of this instance.
    */
    @Override
    public final int hashCode()
    {
        int h;
        // Starts from the fill hash XOR the line hash. Each optional part is XORed in only when
        // present, so an absent part adds nothing.
        int hash = ((h = 0 ^ this.getFill().hashCode()) ^ this.getLine().hashCode());
        if (this.effectList != null)
            hash ^= this.effectList.hashCode();
        if (this.scene3d != null)
            hash ^= this.scene3d.hashCode();
        if (this.extraList != null)
            hash ^= this.extraList.hashCode();
        return hash;
    }

    private Fill2 fill;

    /**
    Returns fill properties of the shape, creating them when missing.
    */
    final Fill2 getFill()
    {
        if (this.fill != null)
            return this.fill;
        // A missing fill is replaced by a new ShapeRunRenderer that is kept, so later calls return
        // the same object.
        return this.fill = new ShapeRunRenderer();
    }

    final void setFill(Fill2 value)
    {
        this.fill = value;
    }

    private LineFormat line;

    /**
    Returns line properties of the shape.
    */
    final LineFormat getLine()
    {
        if (this.line != null)
            return this.line;
        return this.line = new LineFormat();
    }

    final void setLine(LineFormat value)
    {
        this.line = value;
    }

    /**
     * Returns the stored fill, possibly null, without creating one.
     */
    final Fill2 peekFill()
    {
        return this.fill;
    }

    final LineFormat peekLine()
    {
        return this.line;
    }

    final boolean isEmpty()
    {
        // Empty means no fill or fill type 6, no line properties and no extra properties.
        // effectList and scene3d do not affect the result.
        return (this.fill == null || this.fill.getFillType() == 6)
            && (this.line == null || this.line.getPropCount() == 0)
            && (this.extraList == null || this.extraList.getCount() == 0);
    }

    private PropertyList extraList;

    final PropertyList getExtraList()
    {
        return this.extraList;
    }

    final void setExtraList(PropertyList value)
    {
        this.extraList = value;
    }

    private Scene3D effectList;


    final Scene3D getEffectList()
    {
        return effectList;
    }

    final void setEffectList(Scene3D value)
    {
        effectList = value;
    }

    private EffectFormat scene3d;

    final EffectFormat getScene3d()
    {
        return this.scene3d;
    }

    final void setScene3d(EffectFormat value)
    {
        this.scene3d = value;
    }

    private Object memberwiseClone()
    {
        try
        {
            // The class implements Cloneable, so the checked exception is not expected; it is
            // rethrown unchecked if it occurs.
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
