package com.drarorel.tika.asp.words;

final class DisplayValueAltHandler extends PresentationalRule
{

	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder parsedProperties) 
	{
		// Same effect as DisplayValueHandler: display is set to the fixed CssValues.DISPLAY.
		parsedProperties.replace(new StyleProperty("display", CssValues.DISPLAY));
	}
	
}
