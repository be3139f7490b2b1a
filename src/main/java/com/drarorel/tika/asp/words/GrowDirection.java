/*
 * Maps corner keywords to grow strategies that reposition base bounds by mirroring them within the
 * node bounds along one or both axes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.RectF;

abstract class GrowDirection {
	public static GrowDirection forName(String s) {
		switch (GROW_KEYS.indexOf(s)) {
		case 0:
			return new FixedGrow();
		case 1:
			return new TopDownGrow();
		case 2:
			return new ReverseGrow();
		case 3:
			return new BidirectionalGrow();
		}
		throw new IllegalStateException("Unexpected grow direction parameter.");
	}

	public abstract RectF grow(RectF paramRectF1, RectF paramRectF2);

	protected static RectF growVertical(RectF baseBounds, RectF nodeBounds) {
		// Mirrors the x coordinate within the node's x and width span and keeps y.
		float y = mirrorPosition(baseBounds.getX(), baseBounds.getWidth(), nodeBounds.getX(), nodeBounds.getWidth());
		return new RectF(FixedPoint.pack(y, baseBounds.getY()), baseBounds.getSize());
	}

	protected static RectF growHorizontal(RectF baseBounds, RectF nodeBounds) {
		float x = mirrorPosition(baseBounds.getY(), baseBounds.getHeight(), nodeBounds.getY(), nodeBounds.getHeight());
		return new RectF(FixedPoint.pack(baseBounds.getX(), x), baseBounds.getSize());
	}

	/**
	 * Returns 2*nodeStart + nodeEnd - pos - size: node start 0 with nodeEnd 100 and a base at 10
	 * with size 20 give 70, so 10..30 becomes 70..90.
	 */
	private static float mirrorPosition(float pos, float size, float nodeStart, float nodeEnd) {
		float nodeCenter = nodeStart + nodeEnd;
		return nodeCenter - (pos - nodeStart) - size;
	}

	/**
	 * Initialized when the class initializes, before forName can first run, even though it is
	 * declared after it.
	 */
	private static final KeywordTable GROW_KEYS = new KeywordTable("tL", "tR", "bL", "bR");
}
