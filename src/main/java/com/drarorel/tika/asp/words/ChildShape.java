package com.drarorel.tika.asp.words;

/**
 * A format for a child with its index and shape format.
 */
final class ChildShape extends BaseNode implements Cloneable {
	/**
	 * Gets a copy of the format.
	 */
	final ChildShape copy() {
		// The clone is shallow. Only borders is copied, and the extensions object stays shared.
		ChildShape clone = (ChildShape) this.memberwiseClone();
		// borders starts null, so a clone of a fresh instance also has null borders.
		if (this.borders != null)
			clone.borders = this.borders.copy();
		clone.setExtensions(this.getExtensions());

		return clone;
	}

	/**
	 * Gets the shape format.
	 */
	final ChartShapeProperties getBorders() {
		return this.borders;
	}

	/**
	 * Sets the shape format.
	 *
	 * @param format The shape format to use.
	 */
	final void setBorders(ChartShapeProperties format) {
		// Stores the caller's instance, so later changes to it show through.
		this.borders = format;
	}

	/**
	 * Gets the child index.
	 * <p>Defaults to 0.</p>
	 */
	final int getIndex() {
		return this.index;
	}

	/**
	 * Sets the child index.
	 *
	 * @param value The child index.
	 */
	final void setIndex(int value) {
		this.index = value;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private ChartShapeProperties borders;
	private int index;
}
