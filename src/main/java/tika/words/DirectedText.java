/*
 * Pairs a text value with an integer direction and can be duplicated.
 */
package tika.words;

final class DirectedText implements Cloneable {
	/**
	 * A shallow clone gives an independent copy here, because both fields are a String, which is
	 * immutable, and an int.
	 */
	final DirectedText copy() {
		return (DirectedText) memberwiseClone();
	}

	final String getValue() {
		return text;
	}

	final void setValue(String value) {
		text = value;
	}

	final int getDirection() {
		return direction;
	}

	final void setDirection(int i) {
		direction = i;
	}

	private String text;

	private int direction;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
