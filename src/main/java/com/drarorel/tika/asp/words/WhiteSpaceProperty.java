/*
 * Describes the CSS white-space property, which defaults to normal and allows only the five
 * keywords that accepts lists.
 */
package com.drarorel.tika.asp.words;

/**
 * Defines how to handle white space on an element.
 */
final class WhiteSpaceProperty extends PropertyDescriptor
{
	// constructors

	WhiteSpaceProperty()
	{
		super("white-space", true, CssValue.NORMAL);
	}
	
	@Override
	protected final boolean accepts(CssValue value)
	{
		return value.matches(CssValue.NORMAL)
			|| value.matches(CssValue.PRE)
			|| value.matches(CssValue.NOWRAP)
			|| value.matches(CssValue.PRE_WRAP)
			|| value.matches(CssValue.PRE_LINE);
	}

	@Override
	final void applyToCellFormat(CssPropertyValue value, CellFormat format)
	{
		value.getCount();

		CssValue firstTerm = value.getFirstTerm();

		// Only nowrap turns wrapping off, while normal, pre, pre-wrap and pre-line all leave cell
		// text wrapping.
		format.setWrapText(!firstTerm.matches(CssValue.NOWRAP));
	}
}
