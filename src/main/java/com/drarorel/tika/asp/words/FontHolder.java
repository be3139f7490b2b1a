/*
 * Wraps an optional DmlColor so that copying a holder also copies its color instead of sharing it.
 */
package com.drarorel.tika.asp.words;

final class FontHolder implements Cloneable {
	/**
	 * The font is copied so the clone does not share the same DmlColor.
	 */
	final FontHolder copy() {
		FontHolder object = (FontHolder) this.memberwiseClone();
		if (this.font != null) {
			object.font = this.font.copy();
		}
		return object;
	}

	public final boolean isEmpty() {
		return this.font == null;
	}

	public final DmlColor getFont() {
		return font;
	}

	public final void setFont(DmlColor font) {
		// A null argument is ignored, so this setter can never clear the font; once one is set,
		// isEmpty stays false for this holder and its copies.
		if (font == null) {
			return;
		}
		this.font = font;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private DmlColor font;
}
