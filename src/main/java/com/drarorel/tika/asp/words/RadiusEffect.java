/*
 * Effect holding a single radius value. Equality and hashing extend the base Effect with that
 * radius, and copy is a shallow clone, which gives an independent copy because the class's own
 * field is a primitive double.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class RadiusEffect extends Effect implements Cloneable
{	
	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}

		RadiusEffect radiusEffect;
		// Radii are compared with DoubleUtil.areEqual rather than ==, and only after the base
		// comparison has passed.
		return DoubleUtil.areEqual( (radiusEffect = ((RadiusEffect)obj)).radius, this.radius);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode() ^ BooleanHasher.hash(this.radius);
	}
	
	@Override
	final Effect copy()
	{
		return (RadiusEffect)this.memberwiseClone();
	}

	@Override
	final int getKey()
	{
		return 3;
	}

	final double getRadius()
	{
		return this.radius;
	}

	final void setRadius(double value)
	{
		this.radius = value;
	}	
	
	private Object memberwiseClone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private double radius;
}
