/*
 * Mutable pair of an int kind and a double value, read and written only through its getters and
 * setters; both start at 0.
 */
package com.drarorel.tika.asp.words;

/**
 * A plain holder pairing a kind code with a value. Neither field is validated.
 */
final class DiagramAdjust {
	final int getKind() {
		return kind;
	}

	final void setKind(int kind) {
		this.kind = kind;
	}

	final double getValue() {
		return value;
	}

	final void setValue(double value) {
		this.value = value;
	}

	private int kind;
	private double value;
}
