/*
 * Replaces any background-color and color already built for the element with yellow and black.
 */
package com.drarorel.tika.asp.words;

/**
 * mark: highlighted text, drawn as browsers draw it by default, black on a yellow background.
 */
final class MarkHandler extends PresentationalRule
{
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
	{
		properties.replace(new StyleProperty("background-color", CssValueReader.parseColor("yellow")));
		properties.replace(new StyleProperty("color", CssValueReader.parseColor("black")));
	}
}
