/*
 * Mutable holder of four long edge positions, a level, an index and a visibility flag. It has
 * plain getters and setters and no checks between values. The edges, level and index start at 0,
 * and visible starts false.
 */
package com.drarorel.tika.asp.words;

final class MetricsState {
	final long getLeft() {
		return left;
	}

	final void setLeft(long value) {
		left = value;
	}

	final long getTop() {
		return top;
	}

	final void setTop(long value) {
		top = value;
	}

	final long getRight() {
		return right;
	}

	final void setRight(long value) {
		right = value;
	}

	final long getBottom() {
		return bottom;
	}

	final void setBottom(long value) {
		bottom = value;
	}

	final int getLevel() {
		return level;
	}

	final void setLevel(int value) {
		level = value;
	}

	final int getIndex() {
		return index;
	}

	final void setIndex(int value) {
		index = value;
	}

	final boolean isVisible() {
		return visible;
	}

	final void setVisible(boolean value) {
		visible = value;
	}

	private long left = 0L;

	private long top = 0L;

	private long right = 0L;

	private long bottom = 0L;

	private int level;

	private int index;

	private boolean visible;
}
