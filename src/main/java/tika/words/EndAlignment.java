/*
 * Aligns a rectangle so its bottom meets the end of a span of length pos.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class EndAlignment extends NodeAlignment {

	@Override
	public final Rect align(Rect rect, float pos) {
		// Example: height 4 and pos 10 add 6 to y.
		float y = rect.getY() + (pos - rect.getHeight());
		return new Rect(PackedPoint.packFloats(rect.getX(), y), rect.getSize());
	}
}
