/*
 * Defines font-weight with default normal, accepting the normal, bold, bolder and lighter keywords
 * or one of nine numbers.
 */
package com.drarorel.tika.asp.words;

final class FontWeightProperty extends PropertyDescriptor {
	FontWeightProperty() {
		super("font-weight", true, CssValue.NORMAL);
	}

	/**
	 * The nine numbers run from 100 to 900 in steps of 100, so 450 is not in the list.
	 */
	@Override
	protected final boolean accepts(CssValue item) {
		return item.matchesAny(CssValue.NORMAL, CssValue.BOLD,
				CssValue.BOLDER, CssValue.LIGHTER,
				CssValueReader.fromDouble(100.0D), CssValueReader.fromDouble(200.0D),
				CssValueReader.fromDouble(300.0D), CssValueReader.fromDouble(400.0D),
				CssValueReader.fromDouble(500.0D), CssValueReader.fromDouble(600.0D),
				CssValueReader.fromDouble(700.0D), CssValueReader.fromDouble(800.0D),
				CssValueReader.fromDouble(900.0D));
	}
}
