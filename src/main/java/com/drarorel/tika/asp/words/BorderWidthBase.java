/*
 * Shared base for per-side border widths with initial value medium.
 */
package com.drarorel.tika.asp.words;

abstract class BorderWidthBase extends PropertyDescriptor {
	private boolean allowKeyword;

	protected BorderWidthBase(String name, boolean allowKeyword) {
		super(name, false, CssValue.MEDIUM);
		this.allowKeyword = allowKeyword;
	}

	@Override
	protected final boolean accepts(CssValue value) {
		if ((value.matches(CssValue.MEDIUM)) || 
				(value.matches(CssValue.THIN)) ||
				(value.matches(CssValue.THICK))) {
			return true;
			}
		// A non-keyword value passes when its type is 4, it matches zero, or allowKeyword is set
		// and its type is 3, and even then only if it is not negative.
		int valueType = value.getValueType();
		boolean digitOrLengthOrEmptyString=((valueType == 4) 
		|| (value.matches(CssValue.ZERO)) || (this.allowKeyword && (valueType == 3)));
		if(! digitOrLengthOrEmptyString) return false;
		return value.getNumericValue() >= 0.0D;
	}
}
