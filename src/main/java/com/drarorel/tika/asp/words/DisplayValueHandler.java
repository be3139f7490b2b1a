package com.drarorel.tika.asp.words;

/// <htmlonly>Specifies special display property of the element.</htmlonly>
final class DisplayValueHandler extends PresentationalRule
{
	/// <htmlonly>Adds the rule's CSS properties to the parsed properties.</htmlonly>
	/// <param name="element">Current style definition element.</param>
	/// <param name="parsedProperties">Parsed CSS properties.</param>
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties) 
	{
		// The element's attributes are not read. display is always replaced with the fixed
		// block.
		parsedProperties.replace(new StyleProperty("display", CssValue.BLOCK));
	}
}
