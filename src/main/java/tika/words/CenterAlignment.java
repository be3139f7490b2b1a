/*
 * Centers a rectangle within a span of length pos along y, keeping x and size.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class CenterAlignment extends NodeAlignment {

	@Override
	public final Rect align(Rect rect, float pos) {
		// Example: height 4 in span 10 moves y down by (10 - 4) / 2 = 3.
		float y = rect.getY() + (pos - rect.getHeight()) / 2.0f;
		return new Rect(PackedPoint.packFloats(rect.getX(), y), rect.getSize());
	}
}
