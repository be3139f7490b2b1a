/*
 * Gives a summary element the block display property through the builder's replace call, whatever
 * the element contains.
 */
package com.drarorel.tika.asp.words;

/**
 * summary: the heading line of a details element, laid out as a block.
 */
final class SummaryHandler extends PresentationalRule
{
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// The element's attributes are not read.
		parsedProperties.replace(new StyleProperty("display", CssValue.BLOCK));
	}
}
