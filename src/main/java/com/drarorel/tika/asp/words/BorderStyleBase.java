/*
 * Shared base for per-side border-style properties with initial value none.
 */
package com.drarorel.tika.asp.words;

abstract class BorderStyleBase extends PropertyDescriptor {
	protected BorderStyleBase(String name) {
		super(name, false, CssValue.NONE);
	}

	 /**
	  * Accepts exactly ten keywords, none through outset; any other value, lengths included, is
	  * rejected.
	  */
	 @Override
	protected final boolean accepts(CssValue value) {
		return ((value.matches(CssValue.NONE)) ||
				(value.matches(CssValue.HIDDEN)) 
				|| (value.matches(CssValue.DOTTED)) 
				|| (value.matches(CssValue.DASHED)) 
				|| (value.matches(CssValue.SOLID)) 
				|| (value.matches(CssValue.DOUBLE)) 
				|| (value.matches(CssValue.GROOVE))
				 || (value.matches(CssValue.RIDGE)) 
				 || (value.matches(CssValue.INSET)) 
				 ||(value.matches(CssValue.OUTSET)));
	}
}
