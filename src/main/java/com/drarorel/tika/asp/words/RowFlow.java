/*
 * Row flow leaves packed values and bounds unchanged and picks node alignment from the vertical
 * code: 0 bottom, 1 center, 2 top; other codes throw.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class RowFlow extends FlowDirection {
	@Override
	public final long mapStart(long shared) {
		return shared;
	}

	@Override
	public final long mapEnd(long shared) {
		return shared;
	}

	@Override
	public final RectF transform(RectF bounds) {
		return bounds;
	}

	@Override
	public final NodeAlignment alignmentFor(int layoutHorzAlign, int layoutVertAlign) {
		switch (layoutVertAlign) {
		case 0:
			return new BottomAlignment();
		case 1:
			return new CenterAlignment();
		case 2:
			return new TopAlignment();
		}
		throw new IllegalStateException("Unexpected node alignment.");
	}
}
