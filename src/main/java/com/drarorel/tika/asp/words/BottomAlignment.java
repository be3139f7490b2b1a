/*
 * Pushes bounds down so their bottom meets the container's: with y 0, height 20 and container size
 * 100 the new y is 80.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class BottomAlignment extends NodeAlignment {
	@Override
	public final RectF align(RectF bounds, float containerSize) {
		float y = bounds.getY() + (containerSize - bounds.getHeight());
		return new RectF(FixedPoint.pack(bounds.getX(), y), bounds.getSize());
	}
}
