/*
 * Stores a shape's height and width together with a revision number that starts at 1. equals and
 * hashCode both cover all three fields, and copy returns a field-by-field clone.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

final class ShapeSize implements Cloneable
{
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (!CollectionUtil.isSameType(this, obj))
            return false;

        ShapeSize that = (ShapeSize)obj;

        // Revision is compared exactly, while the two doubles go through MathUtil.areEqual.
        return that.revision == this.revision &&
                MathUtil.areEqual(that.height, this.height) &&
                MathUtil.areEqual(that.width, this.width);
    }

    @Override
    public final int hashCode()
    {
        int hash = 0;

        hash ^= BoolHash.hash(height);
        hash ^= BoolHash.hash(width);
        hash ^= revision;

        return hash;
    }

    final ShapeSize copy()
    {
        return ((ShapeSize)memberwiseClone());
    }

    private double height;

    final double getHeight()
    {
        return height;
    }

    final void setHeight(double value)
    {
        height = value;
    }

    private double width;

    final double getWidth()
    {
        return width;
    }

    final void setWidth(double value)
    {
        width = value;
    }

    private int revision = 1;

    final int getRevision() 
    { 
    	return this.revision; 
    }

    final void setRevision(int value) 
    { 
    	this.revision = value; 
    }

    /**
     * All fields are primitives, so the Object.clone result shares no state with this object; the
     * checked exception is rethrown unchecked.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
