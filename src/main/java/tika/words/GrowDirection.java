/*
 * Picks how a node rectangle is repositioned within a reference rectangle. parse maps keyword
 * indices 0 to 3 to no change, x only, y only or both, and throws otherwise. growAlongX and
 * growAlongY rewrite one coordinate through computeGrow and keep the size unchanged.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

abstract class GrowDirection {

	public static GrowDirection parse(String s) {
		switch (growKeys.indexOf(s)) {
			case 0: return new NoGrow();
			case 1: return new GrowAlongXForward();
			case 2: return new GrowAlongY();
			case 3: return new GrowAlongBoth();
			default: throw new IllegalStateException("Unexpected grow direction parameter.");
		}
	}

	public abstract Rect grow(Rect node, Rect ref);

	protected static Rect growAlongX(Rect node, Rect ref) {
		float grown = computeGrow(node.getX(), node.getWidth(), ref.getX(), ref.getWidth());
		return new Rect(PackedPoint.packFloats(grown, node.getY()), node.getSize());
	}

	protected static Rect growAlongY(Rect node, Rect ref) {
		float grown = computeGrow(node.getY(), node.getHeight(), ref.getY(), ref.getHeight());
		return new Rect(PackedPoint.packFloats(node.getX(), grown), node.getSize());
	}

	// Mirrors the node's span across the far edge of the reference span.
	private static float computeGrow(float pos, float extent, float refPos, float refExtent) {
		// Example: reference 0..10 and a node at 2 with extent 3 give 10 - 2 - 3 = 5. The span
		// 2..5 becomes 5..8, so it sits as far from the far edge as it sat from the near edge
		// before.
		return (refPos + refExtent) - (pos - refPos) - extent;
	}

	private static final KeywordTable growKeys;
	static {
		// parse switches on the index of each keyword, so this order fixes which subclass each
		// keyword selects.
		growKeys = new KeywordTable("tL", "tR", "bL", "bR");
	}
}
