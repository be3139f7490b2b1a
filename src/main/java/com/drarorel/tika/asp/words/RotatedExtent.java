/*
 * Holds a shape's width, height and rotation as three ints so that two extents can be compared and
 * hashed by value. fromBounds takes the values from a ShapeTransform, while fromPacked takes them
 * from a packed long and an Angle; both go through the private constructor and never change the
 * fields afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

// Width, height and rotation of a shape, compared by value.
final class RotatedExtent
{
	private int width;
	private int height;
	/**
	 * Holds the rotation value. equals and hashCode treat it exactly like width and height.
	 */
	private int depth;

	private RotatedExtent(int width, int height, int depth)
	{
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	/**
	 * Each value is truncated to int, so extents that differ only by fractions compare equal.
	 */
	public static RotatedExtent fromBounds(ShapeTransform u)
	{
		return new RotatedExtent(
			(int)u.getWidth(),
			(int)u.getHeight(),
			(int)u.getRotation().getValue());
	}

	/**
	 * The low 32 bits hold the width as float bits. FloatUtil unpacks the height from the rest.
	 */
	public static RotatedExtent fromPacked(long packedSize, Angle rotation)
    {
        // The (int) cast keeps only the low 32 bits of the long, and those bits are reinterpreted
        // as a float before NodeUtils.floatToInt converts them.
        return new RotatedExtent(
        	NodeUtils.floatToInt(Float.intBitsToFloat((int)packedSize)),
        	NodeUtils.floatToInt(FloatUtil.unpackY(packedSize)),
            (int)rotation.getValue());
    }

	private boolean matches(RotatedExtent other)
	{
		// All three fields must match. Two extents that differ only in rotation are therefore
		// unequal.
		return width == other.width && height == other.height && depth == other.depth;
	}

	@Override
	public final boolean equals(Object obj)
    {
        if (NodeUtils.referenceEquals(null, obj))
        {
            return false;
        }

        if (NodeUtils.referenceEquals(this, obj))
        {
            return true;
        }
		else if (obj.getClass() != getClass())
		{
			return false;
		}

        return matches((RotatedExtent)obj);
    }

	@Override
	public final int hashCode()
    {
		// The order of fields matters. For (1, 2, 3): 1*397 = 397, 397 ^ 2 = 399, 399*397 =
		// 158403, and 158403 ^ 3 = 158400. Overflow wraps silently.
		int hash = width;

        hash = (hash * 397) ^ height;
        hash = (hash * 397) ^ depth;

        return hash;
	}
}
