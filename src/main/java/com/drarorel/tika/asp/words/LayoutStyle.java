/*
 * Reads the linear-flow settings of a diagram layout node from an ordered attribute map and hands
 * them to the layout code. readAttributes overwrites a field only when its key is present, so the
 * field initialisers act as defaults. The one exception is the line alignment, which is rebuilt
 * from the same map on every call. LinearDirection turns the parsed direction code into axis
 * tests. It also converts packed width/height extents into sizes along and across the line, and
 * back again.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.OrderedMap;

/**
 * Parameters of the linear flow algorithm of a diagram layout ("lin"): the direction the children
 * are lined up in (linDir), their alignment across the line (nodeHorzAlign / nodeVertAlign) and the
 * alignment of the whole line in the layout node.
 */
final class LayoutStyle {
	/**
	 * indexOf returns the keyword's position, and that position becomes the LinearDirection code.
	 * The keywords must therefore stay in the order fromB, fromL, fromR, fromT, which isHorizontal
	 * and isReversed depend on.
	 */
	private static final KeywordTable LINEAR_DIRECTION = new KeywordTable("fromB", "fromL", "fromR", "fromT");

	/**
	 * Missing keys keep the defaults: from left, children centred across the line.
	 */
	public final void readAttributes(OrderedMap<String> d) {
		if (d.containsKey("linDir")) {
			// An unknown keyword gives a negative index and aborts the read. For example, "fromT"
			// gives code 3: a vertical line that is not reversed.
			int code = LINEAR_DIRECTION.indexOf(d.get("linDir"));
			if (code < 0)
				throw new IllegalStateException("Unexpected linear direction parameter.");
			this.linearDirection = new LinearDirection(code);
		}
		if (d.containsKey("nodeHorzAlign"))
			this.nodeHorzAlign = Alignments.parseHorizontalAlignment(d.get("nodeHorzAlign"));
		if (d.containsKey("nodeVertAlign"))
			this.nodeVertAlign = Alignments.parseVerticalAlignment(d.get("nodeVertAlign"));
		// Unlike the other fields, the line alignment is replaced even when the map holds none of
		// its keys.
		this.layoutData = Alignment.load(d);
	}

	public final LinearDirection getLinearDirection() {
		return this.linearDirection;
	}

	/** ctr 0, l 1, none 2, r 3. */
	public final int getNodeHorzAlign() {
		return this.nodeHorzAlign;
	}

	/** b 0, mid 1, none 2, t 3. */
	public final int getNodeVertAlign() {
		return this.nodeVertAlign;
	}

	public final Alignment getLayoutData() {
		return this.layoutData;
	}

	private LinearDirection linearDirection = new LinearDirection(1);
	private int nodeHorzAlign = 0;
	private int nodeVertAlign = 1;
	private Alignment layoutData = Alignment.load(new OrderedMap<String>());

	/**
	 * The direction of a linear flow: fromB 0, fromL 1, fromR 2, fromT 3.
	 */
	static final class LinearDirection {
		LinearDirection(int code) {
			this.code = code;
		}

		/** True when the children are lined up left to right or right to left. */
		final boolean isHorizontal() {
			return code == 1 || code == 2;
		}

		/** True when the line starts at the far edge (from the right or from the bottom). */
		final boolean isReversed() {
			return code == 0 || code == 2;
		}

		/**
		 * A child may take the whole size of the layout across the line: its height in a
		 * horizontal line, its width in a vertical one.
		 */
		final void prepareNode(AnimationNode node, long size, KeyframeList resolver) {
			if (isHorizontal())
				resolver.suggestHeight(FloatUtil.unpackY(size), node);
			else
				resolver.suggestWidth(Float.intBitsToFloat((int) size), node);
		}

		/** Size along the line of a packed extent. */
		final float along(long extent) {
			// The low 32 bits hold the width as float bits, and FloatUtil.unpackY reads the
			// height. In a horizontal line the width is therefore the size along the line; pack
			// below writes the two values back in the same slots.
			return isHorizontal() ? Float.intBitsToFloat((int) extent) : FloatUtil.unpackY(extent);
		}

		/** Size across the line of a packed extent. */
		final float across(long extent) {
			return isHorizontal() ? FloatUtil.unpackY(extent) : Float.intBitsToFloat((int) extent);
		}

		/** Packs sizes along and across the line back into a width/height extent. */
		final long pack(float along, float across) {
			return isHorizontal() ? FloatUtil.packFloats(along, across) : FloatUtil.packFloats(across, along);
		}

		private final int code;
	}
}
