/*
 * Describes the CSS writing-mode property, with lr-tb as its default. It accepts only the nine
 * listed writing-mode keywords and maps the first term of a value to a cell orientation.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies layout of text, giving the <em>writing mode</em>.
 */
final class WritingModeProperty extends PropertyDescriptor
{
	// constructors

	WritingModeProperty()
	{
		super("writing-mode", true, CssValue.WRITING_MODE_LR_TB);
	}

	@Override
	final void applyToCellFormat(CssPropertyValue value, CellFormat format)
	{
		value.getCount();

		CssValue firstTerm = value.getFirstTerm();

		// The first term is cast to StringValue only when its type is 0. Its text is then parsed
		// into an orientation, and a term of any other type leaves the format as it was.
		if (firstTerm.getValueType() == 0)
		{
			format.setOrientation(ListStyleHelper.parseLayoutMode(((StringValue)firstTerm).getValue()));
		}
	}
	
	@Override
	protected final boolean accepts(CssValue value)
	{
		return value.matches(CssValue.WRITING_MODE_LR_TB)
			|| value.matches(CssValue.WRITING_MODE_RL_TB)
			|| value.matches(CssValue.WRITING_MODE_TB_RL)
			|| value.matches(CssValue.WRITING_MODE_BT_RL)
			|| value.matches(CssValue.WRITING_MODE_TB_LR)
			|| value.matches(CssValue.WRITING_MODE_BT_LR)
			|| value.matches(CssValue.WRITING_MODE_LR)
			|| value.matches(CssValue.WRITING_MODE_RL)
			|| value.matches(CssValue.WRITING_MODE_TB);
	}
}
