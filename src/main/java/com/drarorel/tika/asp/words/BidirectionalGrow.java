/*
 * Applies both mirror steps of GrowDirection, first mirroring the x coordinate and then the y
 * coordinate of the base bounds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class BidirectionalGrow extends GrowDirection {
	@Override
	public final RectF grow(RectF baseBounds, RectF nodeBounds) {
		baseBounds = growVertical(baseBounds, nodeBounds);
		baseBounds = growHorizontal(baseBounds, nodeBounds);
		return baseBounds;
	}
}
