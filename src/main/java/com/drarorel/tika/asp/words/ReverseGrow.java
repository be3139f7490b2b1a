/*
 * Mirrors only the y coordinate of the base bounds within the node's y and height span.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class ReverseGrow extends GrowDirection {
	@Override
	public final RectF grow(RectF baseBounds, RectF nodeBounds) {
		return growHorizontal(baseBounds, nodeBounds);
	}
}
