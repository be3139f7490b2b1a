/*
 * Registers word-spacing with PropertyDescriptor as inherited with a default of normal, and
 * accepts checks each candidate value.
 */
package com.drarorel.tika.asp.words;

/**
 * Extra space between words: normal or a length, which may be negative. Inherited.
 */
final class WordSpacingProperty extends PropertyDescriptor
{
	WordSpacingProperty()
	{
		super("word-spacing", true, CssValue.NORMAL);
	}

	@Override
	protected final boolean accepts(CssValue value)
	{
		return value.matches(CssValue.NORMAL) || value.isLength(true);
	}
}
