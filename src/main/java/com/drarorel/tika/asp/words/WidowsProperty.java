package com.drarorel.tika.asp.words;

/**
 * Specifies the minimum number of lines of a paragraph that must be left at the top of a page.
 */
final class WidowsProperty extends PropertyDescriptor
{
	// constructors

	WidowsProperty()
	{
		super("widows", true, new CssNumberValue(2.0));
	}
	
	@Override
	protected final boolean accepts(CssValue value)
	{
		// Only value type 3 is accepted, and the initial value is 2.0.
		return value.getValueType() == 3;
	}
}
