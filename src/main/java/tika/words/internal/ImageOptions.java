/*
 * Holds a color mode with highlight and shadow levels clamped to 0..1, defaulting to 0, 0.5 and
 * 0.5.
 */
package tika.words.internal;

public final class ImageOptions
{
	public ImageOptions()
	{
		this(0, 0.5f, 0.5f);
	}

	public ImageOptions(int colorMode, float highlight, float shadow)
	{
		this.colorMode = colorMode;
		this.highlight = highlight > 1 ? 1 : highlight < 0 ? 0 : highlight;
		this.shadow = shadow > 1 ? 1 : shadow < 0 ? 0 : shadow;
	}

	public final int getColorMode()
	{
		return colorMode;
	}
	private int colorMode;

	public final float getHighlight()
	{
		return highlight;
	}
	private float highlight;

	public final float getShadow()
	{
		return shadow;
	}
	private float shadow;

	/**
	 * True for values strictly between 0.49 and 0.51, so the default 0.5 counts as a midtone.
	 */
	public static boolean isMidtone(float value)
	{
		return value > 0.49f && value < 0.51f;
	}

	public static boolean isMidtoneAlt(float value)
	{
		return value > 0.49f && value < 0.51f;
	}
}
