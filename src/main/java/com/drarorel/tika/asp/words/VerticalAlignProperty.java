/*
 * Describes the CSS vertical-align property, with baseline as its default. accepts decides which
 * terms are allowed, and applyToCellFormat turns the first term of a value into a cell vertical
 * alignment code.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the vertical positioning of a cell in its row.
 */
final class VerticalAlignProperty extends PropertyDescriptor
{
	// constructors

	VerticalAlignProperty()
	{
		super("vertical-align", false, CssValue.BASELINE);
	}
	
	// overrides

	@Override
	final void applyToCellFormat(CssPropertyValue value, CellFormat format)
	{
		value.getCount();

		CssValue firstTerm = value.getFirstTerm();

		switch (firstTerm.getValueType())
		{
			case 0:
				CssValue v = firstTerm;
				// Baseline and bottom both give 2, top gives 0 and center gives 1. Any other
				// keyword, such as middle, sub or text-top, also falls through to 1.
				if (v.matches(CssValue.BASELINE))
					format.setVerticalAlignment(2);
				else if (v.matches(CssValue.TOP))
					format.setVerticalAlignment(0);
				else if (v.matches(CssValue.CENTER))
					format.setVerticalAlignment(1);
				else if (v.matches(CssValue.BOTTOM))
					format.setVerticalAlignment(2);
				else
					format.setVerticalAlignment(1);
					
				break;
			case 5:
			case 4:
				// Lengths and percentages leave the alignment unchanged.
				break;
		}
	}
	
	/**
	 * Only the two numeric value types and the listed keywords pass.
	 */
	@Override
	protected final boolean accepts(CssValue value)
	{
		return value.getValueType() == 5
			|| value.getValueType() == 4
			|| value.matches(CssValue.BASELINE)
			|| value.matches(CssValue.SUB)
			|| value.matches(CssValue.SUPER)
			|| value.matches(CssValue.TOP)
			|| value.matches(CssValue.TEXT_TOP)
			|| value.matches(CssValue.MIDDLE)
			|| value.matches(CssValue.BOTTOM)
			|| value.matches(CssValue.TEXT_BOTTOM);
	}
}
