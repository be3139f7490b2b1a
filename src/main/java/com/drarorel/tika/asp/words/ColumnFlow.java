/*
 * Adapts layout for column flow by exchanging the two packed coordinates of points, sizes and
 * bounds, and picks node alignment from the horizontal alignment code instead of the vertical one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;

final class ColumnFlow extends FlowDirection {
	@Override
	public final long mapStart(long shared) {
		return flipY(shared);
	}

	@Override
	public final long mapEnd(long shared) {
		return flipY(shared);
	}

	@Override
	public final RectF transform(RectF bounds) {
		return new RectF(flipX(bounds.getLocation()), flipY(bounds.getSize()));
	}

	/**
	 * Passes the high float from unpackY first and the low float second, so the two halves trade
	 * places.
	 */
	private static long flipY(long shared) {
		return FloatUtil.packFloats(FloatUtil.unpackY(shared),
				Float.intBitsToFloat((int) shared));
	}

	private static long flipX(long shared) {
		return FixedPoint.pack(FixedPoint.getY(shared),
				Float.intBitsToFloat((int) shared));
	}

	@Override
	public final NodeAlignment alignmentFor(int layoutHorzAlign, int layoutVertAlign) {
		switch (layoutHorzAlign) {
		case 0:
			return new CenterAlignment();
		case 1:
			return new TopAlignment();
		case 2:
			return new BottomAlignment();
		}
		// Reached for any code outside 0 to 2.
		throw new IllegalStateException("Unexpected node alignment.");
	}
}
