/*
 * Leaves the rectangle at the start of the span, ignoring pos.
 */
package tika.words;

import tika.words.internal.Rect;

final class StartAlignment extends NodeAlignment {
	
	@Override
	public final Rect align(Rect rect, float pos) {
		return rect;
	}
}
