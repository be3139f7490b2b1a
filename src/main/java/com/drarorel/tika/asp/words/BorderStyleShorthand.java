/*
 * Maps the border-style shorthand onto the four per-side style descriptors from the registry,
 * building a new ShapeFinder with flag true on each getter call; AbstractFourSideShorthand does
 * the four-side expansion itself.
 */
package com.drarorel.tika.asp.words;

final class BorderStyleShorthand extends AbstractFourSideShorthand
{
	private PropertyRegistry properties;

	BorderStyleShorthand(PropertyRegistry properties)
	{
		super("border-style");
		this.properties = properties;
	}

	@Override
	protected final ShapeFinder getTop()
	{
		return new ShapeFinder(this.properties.getBorderTopStyle(), true);
	}

	@Override
	protected final ShapeFinder getRight()
	{
		return new ShapeFinder(this.properties.getBorderRightStyle(), true);
	}

	@Override
	protected final ShapeFinder getBottom()
	{
		return new ShapeFinder(this.properties.getBorderBottomStyle(), true);
	}

	@Override
	protected final ShapeFinder getLeft()
	{
		return new ShapeFinder(this.properties.getBorderLeftStyle(), true);
	}
}
