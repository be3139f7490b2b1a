package com.drarorel.tika.asp.words;

/// <htmlonly>Sets the font-weight CSS property for the element.</htmlonly>
final class FontWeightHandler extends PresentationalRule
{
	/// <htmlonly>Adds the rule's CSS properties to the parsed properties.</htmlonly>
	/// <param name="element">Current style definition element.</param>
	/// <param name="parsedProperties">Parsed CSS properties.</param>
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// The element's attributes are not read. font-weight is always replaced with the fixed
		// bold.
		parsedProperties.replace(new StyleProperty("font-weight", CssValue.BOLD));
	}	
}
