/*
 * Holds a two-colour hatch fill, a style number with a start and an end colour, and applyTransform
 * replaces both colours with their transformed forms.
 */
package com.drarorel.tika.asp.words.internal;

public final class ColorPairEffect extends FillFormat2
{
	public ColorPairEffect(int style, Color2 startColor, Color2 endColor)
	{
		super(1);

		// The style is stored without a check here; only validate rejects values outside 0 to 52.
		this.style = style;
		setStartColor(startColor);
		setEndColor(endColor);
	}

	public final int getStyle()
	{
		return style;
	}

	/**
	 * Checks that the pattern is one of the 53 hatch styles (0 to 52) the pattern masks exist for.
	 */
	public final void validate()
	{
		if (style < 0 || style > 52)
			throw new IllegalStateException(MessageFormatter.format("Unknown hatch style: {0}.", style));
	}
	private int style;

	public final Color2 getStartColor()
	{
		return startColor;
	}
	public final void setStartColor(Color2 value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		startColor = value;
	}
	private Color2 startColor;

	public final Color2 getEndColor()
	{
		return endColor;
	}
	public final void setEndColor(Color2 value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		endColor = value;
	}
	private Color2 endColor;

	@Override
	public final void applyTransform(Transformer transformer)
	{
		// Both colours pass through the same transformer, so one mapping affects the pair alike.
		startColor = transformer.transform(startColor);
		endColor = transformer.transform(endColor);
	}
}
