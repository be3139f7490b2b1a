/*
 * Stores six arrays for other code to fill and read: source, target, start, end and order indices,
 * plus boolean flags. Each starts as an empty array. Getters hand back the stored array itself, so
 * a caller's edits show up here, and setters replace the reference.
 */
package com.drarorel.tika.asp.words;

final class AxisSelector
{
	private int[] sourceIndices = new int[0];

	final int[] getSourceIndices() {
		return sourceIndices;
	}

	final void setSourceIndices(int[] value) {
		this.sourceIndices = value;
	}

	private int[] targetIndices = new int[0];

	final int[] getTargetIndices() {
		return targetIndices;
	}

	final void setTargetIndices(int[] value) {
		this.targetIndices = value;
	}

	private boolean[] flags = new boolean[0];

	final boolean[] getFlags() {
		return flags;
	}

	final void setFlags(boolean[] value) {
		this.flags = value;
	}

	private int[] startIndices = new int[0];

	final int[] getStartIndices() {
		return startIndices;
	}

	final void setStartIndices(int[] value) {
		this.startIndices = value;
	}

	private int[] endIndices = new int[0];

	final int[] getEndIndices() {
		return endIndices;
	}

	final void setEndIndices(int[] value) {
		this.endIndices = value;
	}

	private int[] orderIndices = new int[0];

	final int[] getOrderIndices() {
		return orderIndices;
	}

	final void setOrderIndices(int[] value) {
		this.orderIndices = value;
	}
}
