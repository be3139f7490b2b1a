/*
 * Mirrors only the x coordinate of the base bounds within the node's x and width span.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class TopDownGrow extends GrowDirection {
	@Override
	public final RectF grow(RectF baseBounds, RectF nodeBounds) {
		return growVertical(baseBounds, nodeBounds);
	}
}
