/*
 * Holds a height, a width and a copy count, compares instances by value over all three, and
 * duplicates them with copy(), which goes through Object.clone via memberwiseClone.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class Extent implements Cloneable
{
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (!NodeUtils.isSameClass(this, obj))
			return false;

		Extent e = (Extent) obj;
		// Equality needs NodeUtils.isSameClass to accept obj first; the doubles are compared
		// through DoubleUtil.areEqual, the int count with ==.
		return (e.mcopies == mcopies) && DoubleUtil.areEqual(e.mheight, mheight) && DoubleUtil.areEqual(e.mwidth, mwidth);
	}

	@Override
	public final int hashCode()
	{
		return 0 ^ BooleanHasher.hash(mheight) ^ BooleanHasher.hash(mwidth) ^ mcopies;
	}

	final Extent copy()
	{
		return (Extent) memberwiseClone();
	}

	
	final double getHeight()
	{
		return mheight;
	}

	final void setHeight(double value)
	{
		mheight = value;
	}

	final double getWidth()
	{
		return mwidth;
	}

	final void setWidth(double value)
	{
		mwidth = value;
	}

	final int getCopies()
	{
		return mcopies;
	}

	final void setCopies(int value)
	{
		mcopies = value;
	}

	
	/**
	 * The copy count starts at 1, while height and width start at 0.0.
	 */
	private int mcopies = 1;

	
	private double mheight;


	private double mwidth;

	private Object memberwiseClone()
	{
		try
		{
			// All three fields are primitives, so the clone does not depend on the original; the
			// class implements Cloneable, so the caught exception is only rewrapped as unchecked.
			return clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
