/*
 * Forces display to block and font-style to italic, replacing any existing values, without reading
 * the element's attributes.
 */
package com.drarorel.tika.asp.words;

final class DisplayItalicHandler extends PresentationalRule
{

	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties) 
	{
		parsedProperties.replace(new StyleProperty("display", CssValue.BLOCK));
		parsedProperties.replace(new StyleProperty("font-style", CssValue.ITALIC));
	}
	
}
