/*
 * Anchor rectangle stored as left, top, right and bottom 32-bit values but held as left, top and
 * width and height deltas, converted on read and back again on write.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ChildAnchorRecord extends OfficeArtRecord {
	ChildAnchorRecord() {
		super(61455, 0);
	}

	@Override
	protected final void readBody(BinaryReader stream) throws Exception {
		left = stream.readInt32();
		top = stream.readInt32();
		// Right and bottom become deltas: left 100 and right 350 give a width delta of 250, which
		// writeBody adds back to left.
		widthDelta = stream.readInt32() - left;
		heightDelta = stream.readInt32() - top;
	}

	@Override
	protected final void writeBody(OfficeArtOutput stream) throws Exception {
		stream.write(left);
		stream.write(top);
		stream.write(left + widthDelta);
		stream.write(top + heightDelta);
	}
	
	final int getLeft() {
		return left;
	}
	
	final void setLeft(int value) {
		left = value;
	}
	
	final int getTop() {
		return top;
	}
	
	final void setTop(int value) {
		top = value;
	}

	final int getWidthDelta() {
		return widthDelta;
	}
	
	final void setWidthDelta(int value) {
		widthDelta = value;
	}
	
	final int getHeightDelta() {
		return heightDelta;
	}
	
	final void setHeightDelta(int value) {
		heightDelta = value;
	}
	
	private int left;
	private int top;
	private int widthDelta;
	private int heightDelta;
}
