/*
 * Pairs a rectangle with a packed long offset.
 */
package com.drarorel.tika.asp.words.internal;

public final class LayoutBounds {
	public final RectF getAdjustedBounds() {
		float baseline = FloatUtil.unpackY(offset);
		// The top becomes the unpacked y of offset minus the rectangle's y, while x, width and
		// height are kept; for example, rectangle y 3 with an unpacked y of 10 gives top 7.
		float top = baseline - rect.getY();
		return new RectF(rect.getX(), top, rect.getWidth(), rect.getHeight());
	}

	public final boolean isEmpty() {
		return rect.isEmpty();
	}

	private RectF rect;
	private long offset = 0L;

	public LayoutBounds(RectF rect, long offset) {
		this.rect = rect;
		this.offset = offset;
	}

}
