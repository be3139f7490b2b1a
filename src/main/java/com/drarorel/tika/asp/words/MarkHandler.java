package com.drarorel.tika.asp.words;

/**
 * mark: highlighted text, drawn as browsers draw it by default, black on a yellow background.
 */
final class MarkHandler extends PresentationalRule
{
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
	{
		properties.replace(new StyleProperty("background-color", ValueParser2.parseColor("yellow")));
		properties.replace(new StyleProperty("color", ValueParser2.parseColor("black")));
	}
}
