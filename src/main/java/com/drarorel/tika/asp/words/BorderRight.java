/*
 * Defines the border-right shorthand by handing the base class the right-side width, style and
 * color descriptors, each looked up from the shared registry on every call.
 */
package com.drarorel.tika.asp.words;

final class BorderRight extends ShorthandBorderProperty
{
	private PropertyRegistry properties;

	BorderRight(PropertyRegistry properties)
	{
		super("border-right");
		this.properties = properties;
	}

	@Override
	protected final AttributeDefinition getWidthProperty()
	{
		return this.properties.getBorderRightWidth();
	}

	@Override
	protected final AttributeDefinition getStyleProperty()
	{
		return this.properties.getBorderRightStyle();
	}

	@Override
	protected final AttributeDefinition getColorProperty()
	{
		return this.properties.getBorderRightColor();
	}
}
