/*
 * Presents a string as a NodeReader that steps through it one character at a time. The node, depth
 * and range queries all return fixed values.
 */
package com.drarorel.tika.asp.words;

final class CharCursor implements NodeReader {
	CharCursor(String text, boolean isForward) {
		this.text = text;
		index = -1;

		// Starting at -1 and advancing once makes the first character current; with an empty
		// string the cursor is already at its end.
		hasMore();
	}

	@Override
	public final boolean hasMore() {
		index++;
		return !isAtEnd();
	}

	@Override
	public final NodeCursor getValueType() {
		return NodeCursor.NULL_CURSOR;
	}

	@Override
	public final int getDepth() {
		return 0;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final char getChar() {
		return text.charAt(index);
	}

	@Override
	public final Node getCurrentNode() {
		return null;
	}

	@Override
	public final boolean isAtEnd() {
		return index >= text.length();
	}

	@Override
	public final int getStart2() {
		return 1024;
	}

	@Override
	public final int getEnd2() {
		return 1024;
	}

	@Override
	public final int getLength() {
		return 1024;
	}

	@Override
	public final boolean isRoot() {
		return false;
	}

	private String text;

	private int index;
}
