/*
 * Returns the bounds unchanged, whatever the container size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class TopAlignment extends NodeAlignment {
	@Override
	public final RectF align(RectF bounds, float containerSize) {
		return bounds;
	}
}
