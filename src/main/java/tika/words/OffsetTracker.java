/*
 * Lays canvases out left to right in one container and tracks the running width together with the
 * largest height seen.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;

final class OffsetTracker {
	private long maxOffset = 0L;

	/**
	 * Each canvas is translated to the current running width before that width grows, so with
	 * widths 50 then 30 the canvases start at 0 and 50, and the running width ends at 80.
	 */
	final void append(Canvas2 p, float packed, long packed2) {
		p.setMatrix(new Matrix());
		p.getMatrix().translate(totalWidth, 0);

		container.append(p);

		// the low 32 bits hold the width as float bits
		totalWidth += Float.intBitsToFloat((int) packed2);
		maxOffset = PackedFloatPair.packFloats(totalWidth,
				Math.max(PackedFloatPair.unpackY(maxOffset), PackedFloatPair.unpackY(packed2)));
	}

	/**
	 * Adds horizontal space without appending a canvas, so the next append starts further to the
	 * right.
	 */
	final void advance(float y) {
		totalWidth += y;
	}

	final Canvas2 getContainer() {
		return container;
	}

	final long getMaxOffset() {
		return maxOffset;
	}

	private Canvas2 container = new Canvas2();

	private float totalWidth;
}
