package com.drarorel.tika.asp.words;

/// <htmlonly>Sets the font-size CSS property for the element.</htmlonly>
final class FontSizeHandler extends PresentationalRule
{
	/// <htmlonly>Adds the rule's CSS properties to the parsed properties.</htmlonly>
	/// <param name="element">Current style definition element.</param>
	/// <param name="parsedProperties">Parsed CSS properties.</param>
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// The element's attributes are not read. font-size is always replaced with the fixed
		// larger.
		parsedProperties.replace(new StyleProperty("font-size", CssValue.LARGER));
	}	
}
