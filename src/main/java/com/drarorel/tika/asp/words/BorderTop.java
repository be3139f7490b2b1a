package com.drarorel.tika.asp.words;

/**
 * The "border-top" shorthand. Width, style and color resolve to the registry's top-side
 * properties.
 */
final class BorderTop extends ShorthandBorderProperty
{
	private PropertyRegistry properties;

	BorderTop(PropertyRegistry properties)
	{
		super("border-top");
		this.properties = properties;
	}

	@Override
	protected final AttributeDefinition getWidth()
	{
		return this.properties.getBorderTopWidth();
	}

	@Override
	protected final AttributeDefinition getStyle()
	{
		return this.properties.getBorderTopStyle();
	}

	@Override
	protected final AttributeDefinition getColor()
	{
		return this.properties.getBorderTopColor();
	}
}
