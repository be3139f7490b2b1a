/*
 * Turns a sub element into one vertical-align property handed to the builder's replace call,
 * whatever the element contains.
 */
package com.drarorel.tika.asp.words;

/**
 * sub: the text is set as subscript, through vertical-align, which the font mapping turns into the
 * subscript position.
 */
final class SubscriptHandler extends PresentationalRule
{
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// The element's attributes are not read.
		parsedProperties.replace(new StyleProperty("vertical-align", CssValue.SUB));
	}
}
