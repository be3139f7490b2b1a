/*
 * Defines border-spacing with initial value zero, accepting only lengths allowed by allowKeyword
 * whose numeric value is not negative, so 0 passes and -1px fails.
 */
package com.drarorel.tika.asp.words;

final class BorderSpacing extends PropertyDescriptor
{
	private boolean allowKeyword;

	BorderSpacing(boolean allowKeyword)
	{
		super("border-spacing", true, CssValue.ZERO);
		this.allowKeyword = allowKeyword;
	}

	@Override
	protected final boolean accepts(CssValue value)
	{
		if (!value.isLength(this.allowKeyword)) {
			return false;
		}
		return value.getNumericValue() >= 0.0D;
	}
}
