package com.drarorel.tika.asp.words;

/**
 * Storing legend entry settings.
 */
final class LegendEntry extends BaseNode implements Cloneable {
	/**
	 * Gets a copy of the legend entry.
	 */
	final LegendEntry copy() {
		// The clone is shallow, so every field starts shared with this entry.
		LegendEntry clone = (LegendEntry) this.memberwiseClone();
		// A separate format copy keeps edits on the clone away from the original. A format never
		// fetched stays null in both.
		if (this.format != null)
			clone.format = this.format.copy();
		// The clone receives the same extensions object as the original.
		clone.setExtensions(this.getExtensions());
		return clone;
	}

	/**
	 * Gets a visibility value to control whether the entry is shown.
	 */
	final boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Sets the visibility of this entry.
	 *
	 * @param hidden The visibility flag to set which controls whether the entry is shown.
	 */
	final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Gets the legend entry index.
	 */
	final int getIndex() {
		return this.index;
	}

	/**
	 * Sets the legend entry index.
	 */
	final void setIndex(int value) {
		this.index = value;
	}

	/**
	 * Gets the format, creating it when missing.
	 */
	final ChartDataSource getFormat() {
		// Creates the format lazily, so this getter never returns null.
		if (this.format == null) {
			this.format = new ChartDataSource();
		}

		return this.format;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException exception) {
			// Object.clone throws this only when Cloneable is missing, so it is rethrown
			// unchecked.
			throw new IllegalStateException(exception);
		}
	}

	private ChartDataSource format;
	private int index;
	private boolean hidden;
}
