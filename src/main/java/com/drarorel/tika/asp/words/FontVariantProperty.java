/*
 * Defines font-variant with default normal, accepting only the normal and small-caps keywords.
 */
package com.drarorel.tika.asp.words;

final class FontVariantProperty extends PropertyDescriptor {
	FontVariantProperty() {
		super("font-variant", true, CssValue.NORMAL);
	}

	@Override
	protected final boolean accepts(CssValue item) {
		return (item.matches(CssValue.NORMAL)) || (item.matches(CssValue.SMALL_CAPS));
	}
}
