package com.drarorel.tika.asp.words;

final class DisplayValueAltHandler extends PresentationalRule
{

	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties) 
	{
		// Same effect as DisplayValueHandler: display is set to block.
		parsedProperties.replace(new StyleProperty("display", CssValue.BLOCK));
	}
	
}
