/*
 * Pairs an optional shape-properties object with an integer index, with a copy method that
 * deep-copies the format and extensions.
 */
package tika.words;

final class IndexedFormat extends AbstractExtensible implements Cloneable {

	/**
	 * The format is copied only when present, so a clone of an unformatted entry also has a null
	 * format.
	 */
	final IndexedFormat copy() {
		IndexedFormat clone = (IndexedFormat) memberwiseClone();

		if (format != null)
			clone.format = format.copy();

		clone.setExtensions(copyExtensions());
		return clone;
	}

	final ShapeProperties2 getFormat() {
		return format;
	}

	final void setFormat(ShapeProperties2 value) {
		format = value;
	}

	final int getIndex() {
		return index;
	}

	final void setIndex(int i) {
		index = i;
	}

	private ShapeProperties2 format;

	private int index;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
