/*
 * Holds a single double scale value that defaults to 1. unwrap returns a copy made by
 * Object.clone, which the Cloneable marker permits.
 */
package com.drarorel.tika.asp.words;

class ScaleValue extends ExpressionNode implements Cloneable {
	ScaleValue() {
		this(1F);
	}

	ScaleValue(double value) {
		super();
		this.value = value;
	}

	@Override
	final ExpressionNode unwrap() {
		return (ScaleValue) this.memberwiseClone();
	}

	final double getValue() {
		return this.value;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private double value;
}
