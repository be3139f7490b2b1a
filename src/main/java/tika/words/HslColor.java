/*
 * Represents a color given as a hue Angle, a saturation and a luminance, and turns it into an RGB
 * ColorValue through HslConverter when the base class asks for its base value. copy duplicates the
 * three fields and then the transforms via copyTransformsTo. equals and hashCode extend the base
 * class's versions with the same three fields.
 */
package tika.words;

final class HslColor extends AbstractColor
{
	@Override
	public final AbstractColor copy()
	{
		// The copy gets the same Angle reference rather than a new Angle, so both objects point at
		// one instance.
		HslColor copy = new HslColor();
		HslColor copy1 = copy;
		HslColor self = this;
		double saturation = this.saturation;
		HslColor copy2 = copy;
		copy.saturation = saturation;
		HslColor self1 = this;
		double luminance = this.luminance;
		HslColor copy3 = copy1;
		copy1.luminance = luminance;
		HslColor self2 = this;
		Angle color = this.color;
		HslColor copy4 = copy1;
		copy1.color = color;
		copyTransformsTo(copy1);
		return copy1;
	}


	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}
		// The cast assumes super.equals returned true only for another HslColor.
		HslColor other = (HslColor) obj;
		HslColor other1 = other;
		HslColor other2 = other;
		Angle otherColor = other.color;
		HslColor self = this;
		if (tika.words.internal.CollectionUtil.areEqual(otherColor, this.color))
		{
			HslColor other3 = other1;
			double otherLuminance = other1.luminance;
			HslColor self1 = this;
			if (tika.words.internal.MathUtil.areEqual(otherLuminance, this.luminance))
			{
				HslColor other4 = other1;
				double otherSaturation = other1.saturation;
				HslColor self2 = this;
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
		int i = hashCode = super.hashCode();
		HslColor self = this;
		int i1;
		// Hashes the Angle through its getValue() rather than through the Angle object's own
		// hashCode.
		int i2 = i1 = i ^ tika.words.internal.BoolHash.getHashCode(this.color.getValue());
		HslColor self1 = this;
		int i3;
		int i4 = i3 = i2 ^ tika.words.internal.BoolHash.getHashCode(this.luminance);
		HslColor self2 = this;
		int i5;
		return i5 = i4 ^ tika.words.internal.BoolHash.getHashCode(this.saturation);
	}


	@Override
	public final int getTypeId()
	{
		// Type id 1, against 0 for NamedColor.
		return 1;
	}


	@Override
	protected final tika.words.internal.ColorValue computeBase(ColorContext context)
	{
		HslColor self = this;
		double hue = this.color.toDegrees() / 360.0D;
		HslColor self1 = this;
		double saturation = this.saturation;
		HslColor self2 = this;
		tika.words.internal.HslConverter hsl;
		return (hsl = new tika.words.internal.HslConverter(hue, saturation, this.luminance)).toRgb();
	}


	final double getSaturation()
	{
		return this.saturation;
	}

	final void setSaturation(double saturation)
	{
		this.saturation = saturation;
	}


	final double getLuminance()
	{
		return this.luminance;
	}

	final void setLuminance(double luminance)
	{
		this.luminance = luminance;
	}


	final Angle getColor()
	{
		return this.color;
	}

	final void setColor(Angle color)
	{
		this.color = color;
	}
	private Angle color = new Angle();
	private double luminance;
	private double saturation;
}
