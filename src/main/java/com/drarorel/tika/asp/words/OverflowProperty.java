/*
 * Describes the CSS overflow property to its PropertyDescriptor base: the property name, that it
 * is not inherited, its initial value, and the keyword terms it takes.
 */
package com.drarorel.tika.asp.words;

/**
 * The CSS overflow property: what happens to content that does not fit its box.
 */
final class OverflowProperty extends PropertyDescriptor {

	OverflowProperty() {
		// Not inherited; visible is the initial value.
		super("overflow", false, CssValue.VISIBLE);
	}

	@Override
	protected final boolean accepts(CssValue term) {
		// Accepts only visible, hidden, scroll or auto.
		return term.matches(CssValue.VISIBLE)
				|| term.matches(CssValue.HIDDEN)
				|| term.matches(CssValue.SCROLL)
				|| term.matches(CssValue.AUTO);
	}
}
