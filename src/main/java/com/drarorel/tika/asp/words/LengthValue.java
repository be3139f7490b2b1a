/*
 * Stores a number with an integer kind and turns it into an int size through resolve, which falls
 * back to the collection's own size.
 */
package com.drarorel.tika.asp.words;

final class LengthValue implements Cloneable {
	public LengthValue(double value, int kind) {
		this.value = value;
		this.kind = kind;
	}

	final LengthValue copy() {
		return (LengthValue) memberwiseClone();
	}

	public final int resolve(RunAttrCollection e) {
		switch (kind) {
		case 1:
			// The value is truncated to int before Percent sees it, and the result is doubled.
			return (int) (new Percent((int) value).getPercent() * 2);
		case 2: {
			// The converted percent scales the run size, and the product is truncated; a percent
			// of 0.5 with a size of 24 gives 12.
			double percent = PercentConverter.fromFixedPoint(value);
			return (int) (percent * e.getSize());
		}
		}
		return e.getSize();
	}

	public final int getKind() {
		return kind;
	}

	/**
	 * Only the kind is tested, so a kind-0 value counts as zero whatever number it holds.
	 */
	public final boolean isZero() {
		return this.kind == 0;
	}

	public final double getValue() {
		return value;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private int kind;
	private double value;
}
