/*
 * Holds the four BorderPart sides of a border and copies them onto a BorderCollection. Sides come
 * either from a PropertySet through parseSide or as defaults, and the getters or getSide read them
 * back.
 */
package com.drarorel.tika.asp.words;

final class BorderGroup {
	private BorderPart top;
	private BorderPart right;
	private BorderPart bottom;
	private BorderPart left;

	BorderGroup(BorderPart top, BorderPart right, BorderPart bottom, 
	BorderPart left) {
		this.top = top;
		this.right = right;

		this.bottom = bottom;
		this.left = left;
	}

	/**
	 * Reads each side from the set by index: top from 3, right from 2, bottom from 0 and left from
	 * 1.
	 */
	static BorderGroup create(PropertySet vector) {
		BorderGroup  borderGroup = new BorderGroup(
				BorderPart.parseSide(vector, 3),
				BorderPart.parseSide(vector, 2),

				BorderPart.parseSide(vector, 0),
				BorderPart.parseSide(vector, 1));

		return borderGroup;
	}

	static BorderGroup createEmpty() {
		return new BorderGroup(
				BorderPart.createDefault(),
				BorderPart.createDefault(),
				BorderPart.createDefault(),
				BorderPart.createDefault());
	}

	/**
	 * Applies top, right, bottom, left in that order; if one throws, the sides already applied
	 * stay changed.
	 */
	final void apply(BorderCollection destination)
		throws Exception {
		this.top.applyToBorder( destination.getTop());
		this.right.applyToBorder(destination.getRight());
		this.bottom.applyToBorder( destination.getBottom());
		this.left.applyToBorder( destination.getLeft());
	}

	/**
	 * Maps a BorderType constant to its side; any other value throws IllegalStateException.
	 */
	final BorderPart getSide(int type) {
		switch (type) {
		case BorderType.BOTTOM:
			return this.bottom;
		case BorderType.LEFT:
			return this.left;
		case BorderType.RIGHT:
			return this.right;
		case BorderType.TOP:
			return this.top;
		}
		throw new IllegalStateException("Unknown border type.");
	}

	final BorderPart getLeft() {
		return this.left;
	}

final BorderPart getRight() {
		return this.right;
	}

	final BorderPart getTop() {
		return this.top;
	}

	final BorderPart getBottom() {
		return this.bottom;
	}
}
