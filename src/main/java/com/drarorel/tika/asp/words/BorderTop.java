/*
 * Defines the border-top shorthand by handing the base class the top-side width, style and color
 * descriptors, each looked up from the shared registry on every call.
 */
package com.drarorel.tika.asp.words;

final class BorderTop extends ShorthandBorderProperty
{
	private PropertyRegistry properties;

	BorderTop(PropertyRegistry properties)
	{
		super("border-top");
		this.properties = properties;
	}

	@Override
	protected final AttributeDefinition getWidthProperty()
	{
		return this.properties.getBorderTopWidth();
	}

	@Override
	protected final AttributeDefinition getStyleProperty()
	{
		return this.properties.getBorderTopStyle();
	}

	@Override
	protected final AttributeDefinition getColorProperty()
	{
		return this.properties.getBorderTopColor();
	}
}
