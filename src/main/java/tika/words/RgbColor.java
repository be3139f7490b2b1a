/*
 * Color given by red, green and blue fractions; computeBase scales each by 255 and rounds, so 1.0
 * gives 255 and 0.2 gives 51. Equality compares the components approximately after the base class
 * check, and copy carries the transforms along.
 */
package tika.words;

final class RgbColor extends AbstractColor
{
	@Override
	protected final tika.words.internal.ColorValue computeBase(StyleSheet styles)
	{
		return new tika.words.internal.ColorValue(tika.words.internal.MathUtil.roundToInt(this.red * 255.0), tika.words.internal.MathUtil.roundToInt(this.green * 255.0), tika.words.internal.MathUtil.roundToInt(this.blue * 255.0));
	}

	@Override
	public final AbstractColor copy()
	{
		RgbColor color = new RgbColor();
		color.red = this.red;
		color.green = this.green;
		color.blue = this.blue;
		// The base class copies this color's transforms onto the new instance.
		copyTransformsTo(color);
		return color;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;
		// The cast assumes super.equals has already rejected objects of other classes.
		RgbColor color = (RgbColor)obj;
		if (tika.words.internal.MathUtil.approxEquals(color.red, this.red) && tika.words.internal.MathUtil.approxEquals(color.green, this.green) && tika.words.internal.MathUtil.approxEquals(color.blue, this.blue))
			return true;
		return false;
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode() ^ tika.words.internal.BoolHash.hashOf(this.red) ^ tika.words.internal.BoolHash.hashOf(this.green) ^ tika.words.internal.BoolHash.hashOf(this.blue);
	}

	@Override
	public final int getTypeId()
	{
		return 2;
	}

	final double getRed()
	{
		return this.red;
	}

	final void setRed(double value)
	{
		this.red = value;
	}

	final double getGreen()
	{
		return this.green;
	}

	final void setGreen(double value)
	{
		this.green = value;
	}

	final double getBlue()
	{
		return this.blue;
	}

	final void setBlue(double value)
	{
		this.blue = value;
	}

	private double red;
	private double green;
	private double blue;
}
