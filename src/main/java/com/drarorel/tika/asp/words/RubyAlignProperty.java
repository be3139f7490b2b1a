/*
 * Describes ruby-align, constructed with AUTO as its default, and accepts a value only when it
 * matches one of seven listed keywords.
 */
package com.drarorel.tika.asp.words;

final class RubyAlignProperty extends PropertyDescriptor {
	
	RubyAlignProperty() { super("ruby-align", true, CssValue.AUTO); }
	
	@Override
	protected final boolean accepts(CssValue value) {
		return 
			value.matches(CssValue.AUTO) ||
			value.matches(CssValue.LEFT) ||
			value.matches(CssValue.CENTER) ||
			value.matches(CssValue.RIGHT) ||
			value.matches(CssValue.DISTRIBUTE_LETTER) ||
			value.matches(CssValue.DISTRIBUTE_SPACE) ||
			value.matches(CssValue.LINE_EDGE);
	}
}
