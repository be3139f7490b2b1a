/*
 * Holds a picture's brightness and contrast shifts as an effect node with type code 15, and both
 * fields start at 0. Equality adds to the base node check by comparing both doubles through
 * DoubleUtil.areEqual. hashCode folds both values into the base hash with XOR, so nodes that are
 * equal this way hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * The luminance effect of a picture (a:lum): a brightness and a contrast change, both 0 when not
 * set.
 */
final class BrightnessContrast extends EffectNode
{
	@Override
	final int getType()
	{
		// Fixed type code for this node kind.
		return 15;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		BrightnessContrast node = (BrightnessContrast) obj;
		return DoubleUtil.areEqual(node.brightness, brightness) && DoubleUtil.areEqual(node.contrast, contrast);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode() ^ BooleanHasher.hash(brightness) ^ BooleanHasher.hash(contrast);
	}

	final double getBrightness()
	{
		return brightness;
	}

	final void setBrightness(double value)
	{
		brightness = value;
	}

	final double getContrast()
	{
		return contrast;
	}

	final void setContrast(double value)
	{
		contrast = value;
	}

	private double brightness;
	private double contrast;
}
