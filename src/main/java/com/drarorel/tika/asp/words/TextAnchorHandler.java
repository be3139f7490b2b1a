/*
 * Handles text-anchor, naming START in its constructor and accepting only START, MIDDLE and END.
 */
package com.drarorel.tika.asp.words;

final class TextAnchorHandler extends PropertyDescriptor
{
	TextAnchorHandler()
	{
		super("text-anchor", true, CssValue.START);
	}

	@Override
	protected final boolean accepts(CssValue value)
	{
		if (value.matches(CssValue.START) || value.matches(CssValue.MIDDLE) || value.matches(CssValue.END))
		{
			return true;
		}
		return false;
	}
}
