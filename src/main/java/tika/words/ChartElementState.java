/*
 * Holds per-element chart state (a hidden flag, an index and lazily created paragraph properties)
 * that can be deep-copied together with its extension data.
 */
package tika.words;

final class ChartElementState extends AbstractExtensible implements Cloneable {

	/**
	 * Starts with a field-by-field clone, then replaces the properties and extensions with copies
	 * so that edits to the copy do not reach the original.
	 */
	final ChartElementState copy() {
		ChartElementState clone = (ChartElementState) memberwiseClone();
		if (properties != null)
			clone.properties = properties.copy();
		clone.setExtensions(copyExtensions());
		return clone;
	}

	final boolean isHidden() {
		return hidden;
	}

	final void setHidden(boolean value) {
		hidden = value;
	}

	final int getIndex() {
		return index;
	}

	final void setIndex(int value) {
		index = value;
	}

	final Paragraph2 getProperties() {
		// Created on first access, so this getter never returns null, while copy skips properties
		// that were never requested.
		if (properties == null)
			properties = new Paragraph2();
		return properties;
	}

	private boolean hidden;

	private Paragraph2 properties;

	private int index;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
