/*
 * Holds one x/y pair of a custom dash pattern, with value equality and a copy method.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class DashPoint
{
	@Override
	public final boolean equals(Object value)
	{
		if (value == this)
			return true;
		
		if (!NodeUtils.sameType(this, value))
			return false;
		
		DashPoint point = (DashPoint) value;
		
		// Both coordinates must match by DoubleUtil.areEqual.
		return
			DoubleUtil.areEqual(point.x, this.x) &&
			DoubleUtil.areEqual(point.y, this.y);
	}
	
	@Override
	public final int hashCode()
	{
		int hash = 0;
		// The hashes of x and y are XOR-ed, so swapping the two values gives the same hash.
		hash ^= BooleanHasher.hash(this.x);
		hash ^= BooleanHasher.hash(this.y);
		
		return hash;
	}
	
	final double getX()
	{
		return this.x;
	}
	
	final void setX(double value)
	{
		this.x = value;
	}
	
	final double getY()
	{
		return this.y;
	}
	
	final void setY(double value)
	{
		this.y = value;
	}
	
	public final DashPoint copy()
	{
		// Both coordinates are primitives, so copying the fields makes a fully separate point.
		DashPoint point = new DashPoint();
		
		point.y = this.y;
		point.x = this.x;
		
		return point;
	}
	
	private double x;
	
	private double y;
}
