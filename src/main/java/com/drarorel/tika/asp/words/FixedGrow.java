/*
 * Returns the base bounds untouched; the node bounds are ignored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class FixedGrow extends GrowDirection {
	@Override
	public final RectF grow(RectF baseBounds, RectF nodeBounds) {
		return baseBounds;
	}
}
