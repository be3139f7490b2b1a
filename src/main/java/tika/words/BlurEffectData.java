/*
 * Holds the radius of a blur effect on top of the shared effect state, with equality based on the
 * base effect plus a tolerant radius match, and copying by a field-by-field clone.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MathUtil;

final class BlurEffectData extends Effect implements Cloneable
{
	private double radius;

	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		BlurEffectData other = (BlurEffectData)obj;

		// Radii compare with MathUtil.nearlyEqual, so two blurs whose radii differ only by
		// rounding noise count as equal.
		return MathUtil.nearlyEqual(other.radius, this.radius);
	}

	@Override
	public final int hashCode()
	{
		int hash = super.hashCode();
		return hash ^ BoolHash.hashDouble(radius);
	}

	@Override
	final Effect copy() { return (BlurEffectData)memberwiseClone(); }

	@Override
	final int getTypeId() { return 3; }

	final double getRadius() { return radius; }

	final void setRadius(double radius) { this.radius = radius; }

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This won't happen.
			throw new IllegalStateException(e);
		}
	}
}
