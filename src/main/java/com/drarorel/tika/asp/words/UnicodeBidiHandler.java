package com.drarorel.tika.asp.words;

/// <htmlonly>Sets the unicode-bidi CSS property for the element.</htmlonly>
final class UnicodeBidiHandler extends PresentationalRule
{
	/// <htmlonly>Adds the rule's CSS properties to the parsed properties.</htmlonly>
	/// <param name="element">Current style definition element.</param>
	/// <param name="parsedProperties">Parsed CSS properties.</param>
	@Override protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties)
	{
		// The element's attributes are not read. unicode-bidi is always replaced with the fixed
		// bidi-override.
		parsedProperties.replace(new StyleProperty("unicode-bidi", CssValue.BIDI_OVERRIDE));
	}	
}
