/*
 * Defines font-style with default normal, accepting only the normal, italic and oblique keywords.
 */
package com.drarorel.tika.asp.words;

final class FontStyleProperty extends PropertyDescriptor {
	FontStyleProperty() {
		super("font-style", true, CssValue.NORMAL);
	}

	@Override
	protected final boolean accepts(CssValue item) {
		return (item.matches(CssValue.NORMAL))
				|| (item.matches(CssValue.ITALIC))
				|| (item.matches(CssValue.OBLIQUE));
	}
}
