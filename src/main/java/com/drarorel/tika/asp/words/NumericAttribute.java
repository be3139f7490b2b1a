/*
 * An EffectNode that carries one double value, added to the base node's equality and hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class NumericAttribute extends EffectNode
{
	@Override
	final int getType()
	{
		return 7;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		NumericAttribute node = (NumericAttribute) obj;
		// Reached only after the base equals accepts obj; the doubles are compared through
		// DoubleUtil.areEqual, not ==.
		return DoubleUtil.areEqual(node.mvalue, mvalue);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode() ^ BooleanHasher.hash(mvalue);
	}

	final double getValue()
	{
		return mvalue;
	}

	final void setValue(double value)
	{
		mvalue = value;
	}

	private double mvalue;
}
