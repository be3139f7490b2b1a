package com.drarorel.tika.asp.words.internal;

public final class ImageAttributes
{
	/**
	 * Appends to the maps already held rather than replacing them, and an empty array changes
	 * nothing. On the first non-empty call the caller's array itself is kept, so later writes to
	 * it show here.
	 */
	public final void setColorMaps(ColorMap[] colorMaps)
	{
		if (colorMaps == null)
		{
			throw new NullPointerException("colorMaps");
		}

		if (colorMaps.length == 0)
		{
			return;
		}

		if (getColorMaps().length == 0)
		{
			this.colorMaps = colorMaps;
		}
		else
		{
			ColorMap[] newColorMaps = new ColorMap[getColorMaps().length + colorMaps.length];
			System.arraycopy(getColorMaps(), 0, newColorMaps, 0, getColorMaps().length);
			System.arraycopy(colorMaps, 0, newColorMaps, getColorMaps().length, colorMaps.length);
			this.colorMaps = newColorMaps;
		}
	}

	public final void setColorMatrix(ColorMatrix colorMatrix)
	{
		if (colorMatrix == null)
		{
			throw new NullPointerException("colorMatrix");
		}

		// Composes rather than replaces: the held matrix is the left operand, so it applies before
		// the new one.
		this.colorMatrix = ColorMatrix.multiply(getColorMatrix(), colorMatrix);
	}

	public final float getGamma()
	{
		return gamma;
	}
	public final void setGamma(float value)
	{
		gamma = value;
	}
	/**
	 * -1 is the starting value until a caller sets one.
	 */
	private float gamma = -1f;

	public final ColorMap[] getColorMaps()
	{
		if (colorMaps == null)
		{
			colorMaps = new ColorMap[]
			{
			};
		}
		return colorMaps;
	}
	/**
	 * Created empty on first read, so getColorMaps never returns null.
	 */
	private ColorMap[] colorMaps;

	public final ColorMatrix getColorMatrix()
	{
		if (colorMatrix == null)
		{
			colorMatrix = new ColorMatrix();
		}
		return colorMatrix;
	}
	private ColorMatrix colorMatrix;

	/**
	 * The threshold of a black and white conversion, 0 to 1: each colour channel above it becomes
	 * full, the others none. Negative, the starting value, means no threshold.
	 */
	public final float getThreshold()
	{
		return threshold;
	}
	public final void setThreshold(float value)
	{
		threshold = value;
	}
	private float threshold = -1f;

	/**
	 * The colour key: pixels that match it become transparent. Null for none.
	 */
	public final ColorChannel getOutputChannel()
	{
		return outputChannel;
	}
	public final void setOutputChannel(ColorChannel value)
	{
		outputChannel = value;
	}
	private ColorChannel outputChannel;
}
