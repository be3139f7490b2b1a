/*
 * Holds one alignment value kept within 0 to 255, uses it as the hash code, and copies itself
 * through Object.clone; since the only field is an int, that shallow copy shares no state with the
 * source.
 */
package com.drarorel.tika.asp.words;

final class AlignmentAttr implements ComplexAttributeHolder, Cloneable {
	@Override
	public final boolean isInheritedComplexAttr() {
		return false;
	}

	@Override
	public final ComplexAttributeHolder deepCloneComplexAttr() {
		return (ComplexAttributeHolder) memberwiseClone();
	}

	@Override
	public final int hashCode() {
		return alignment;
	}

	final int getAlignment() {
		return alignment;
	}

	final void setAlignment(int value) {
		// Clamps out-of-range input: 300 stores 255 and -4 stores 0.
		alignment = value > 255 ? 255 : value < 0 ? 0 : value;
	}

	final boolean isDefaultAlignment() {
		return alignment == 0;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private int alignment;
}
