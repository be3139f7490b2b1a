/*
 * Stores a brightness and a contrast, each limited to 0..1, extending the base equality by
 * comparing both with MathUtil.nearlyEqual and XOR-ing their hashes into the base hash.
 */
package tika.words;

final class BrightnessContrast extends Effect2
{
	public final boolean equals(Object obj)
	{
		if (!(super.equals(obj)))
			return false;

		// This cast runs only after super.equals accepted obj; any accepted object of another
		// class would throw ClassCastException.
		BrightnessContrast other = (BrightnessContrast)obj;
		boolean ret = tika.words.internal.MathUtil.nearlyEqual(other.brightness, this.brightness) && tika.words.internal.MathUtil.nearlyEqual(other.contrast, this.contrast);
		return ret;
	}

	public final int hashCode()
	{
		int ret;
		ret = super.hashCode() ^ tika.words.internal.BoolHash.hashDouble(this.brightness) ^ tika.words.internal.BoolHash.hashDouble(this.contrast);
		return ret;
	}

	private double brightness;

	final double getBrightness()
	{
		return this.brightness;
	}

	final void setBrightness(double value)
	{
		// Both bounds are inclusive: 0.0 and 1.0 pass, 1.01 throws IllegalArgumentException.
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

		this.brightness = value;
	}

	private double contrast;

	final double getContrast()
	{
		return this.contrast;
	}

	final void setContrast(double value)
	{
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

		this.contrast = value;
	}

	final int getType()
	{
		return 15;
	}
}
