/*
 * Holds a gradient-stop effect value made of an Angle plus luminance and saturation doubles, with
 * equality and hashing that add all three to the base class's versions. The getters and setters
 * pass the Angle reference through unchanged.
 */
package tika.words;

final class GradientStop extends Effect2
{
	/**
	 * Fixed type code returned for every instance.
	 */
	@Override
	final int getType()
	{
		return 14;
	}


	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}
		// The cast assumes super.equals returned true only for another GradientStop; any other
		// class reaching this line would raise ClassCastException.
		GradientStop other = (GradientStop) obj;
		GradientStop other1 = other;
		GradientStop other2 = other;
		Angle otherColor = other.color;
		GradientStop self = this;
		// The color goes through CollectionUtil.areEqual while the two doubles use
		// MathUtil.areEqual; all three must match for true.
		if (tika.words.internal.CollectionUtil.areEqual(otherColor, this.color))
		{
			GradientStop other3 = other1;
			double otherLuminance = other1.luminance;
			GradientStop self1 = this;
			if (tika.words.internal.MathUtil.areEqual(otherLuminance, this.luminance))
			{
				GradientStop other4 = other1;
				double otherSaturation = other1.saturation;
				GradientStop self2 = this;
				if (tika.words.internal.MathUtil.areEqual(otherSaturation, this.saturation))
				{
					return true;
				}
			}
		}
		return false;
	}


	@Override
	public final int hashCode()
	{
		int hashCode;
		// XORs the base hash with the Angle's own hashCode and the BoolHash values of luminance
		// and saturation.
		int i = hashCode = super.hashCode();
		GradientStop self = this;
		int i1;
		int i2 = i1 = i ^ color.hashCode();
		GradientStop self1 = this;
		int i3;
		int i4 = i3 = i2 ^ tika.words.internal.BoolHash.getHashCode(this.luminance);
		GradientStop self2 = this;
		int i5;
		return i5 = i4 ^ tika.words.internal.BoolHash.getHashCode(this.saturation);
	}


	final Angle getColor()
	{
		return this.color;
	}

	final void setColor(Angle color)
	{
		this.color = color;
	}


	final double getLuminance()
	{
		return this.luminance;
	}

	final void setLuminance(double luminance)
	{
		this.luminance = luminance;
	}


	final double getSaturation()
	{
		return this.saturation;
	}

	final void setSaturation(double saturation)
	{
		this.saturation = saturation;
	}
	/**
	 * Starts as a fresh Angle, so hashCode can call color.hashCode() on a new instance.
	 */
	private Angle color = new Angle();
	private double luminance;
	private double saturation;
}
