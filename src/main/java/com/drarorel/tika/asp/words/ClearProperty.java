package com.drarorel.tika.asp.words;

final class ClearProperty extends PropertyDescriptor {

	ClearProperty() {
		// Not inherited; none is also the initial value.
		super("clear", false, CssValue.NONE);
	}

	@Override
	protected final boolean accepts(CssValue term) {
		// Accepts only none, left, right or both.
		return term.matches(CssValue.NONE)
				|| term.matches(CssValue.LEFT)
				|| term.matches(CssValue.RIGHT)
				|| term.matches(CssValue.BOTH);
	}
}
