/*
 * Holds shape properties plus extension data and supports deep copying of both.
 */
package tika.words;

final class FormattedElement extends AbstractExtensible implements Cloneable {

	final FormattedElement copy() {
		FormattedElement clone = (FormattedElement) memberwiseClone();

		if (format != null)
			clone.format = format.copy();

		clone.setExtensions(copyExtensions());

		return clone;
	}

	final ShapeProperties2 getFormat() {
		return format;
	}

	/**
	 * Starts non-null and has no setter in this class, so copy normally deep-copies it.
	 */
	private ShapeProperties2 format = new ShapeProperties2();

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
