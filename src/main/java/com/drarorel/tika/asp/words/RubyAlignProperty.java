package com.drarorel.tika.asp.words;

/**
 * ruby-align accepts exactly the seven keywords checked in matches.
 */
final class RubyAlignProperty extends PropertyDescriptor {
	
	RubyAlignProperty() { super("ruby-align", true, CssValue.AUTO); }
	
	@Override
	protected final boolean matches(CssValue value) {
		return 
			value.isKeyword(CssValue.AUTO) ||
			value.isKeyword(CssValue.LEFT) ||
			value.isKeyword(CssValue.CENTER) ||
			value.isKeyword(CssValue.RIGHT) ||
			value.isKeyword(CssValue.DISTRIBUTE_LETTER) ||
			value.isKeyword(CssValue.DISTRIBUTE_SPACE) ||
			value.isKeyword(CssValue.LINE_EDGE);
	}
}
