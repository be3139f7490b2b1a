/*
 * Wraps an optional TextStyle so that copying a holder also copies the style rather than sharing
 * it.
 */
package com.drarorel.tika.asp.words;

final class PropertyHolder implements Cloneable {
	final PropertyHolder copy() {
		PropertyHolder object = (PropertyHolder) this.memberwiseClone();
		if (this.value != null) {
			object.value = this.value.copy();
		}
		return object;
	}

	public final boolean isEmpty() {
		return this.value == null;
	}

	public final TextStyle getValue() {
		return value;
	}

	/**
	 * Null is ignored, so once a style is set the holder can never become empty again.
	 */
	public final void setValue(TextStyle value) {
		if (value == null) {
			return;
		}
		this.value = value;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private TextStyle value;
}
