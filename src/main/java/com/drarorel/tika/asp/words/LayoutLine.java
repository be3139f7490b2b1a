/*
 * Lines up the children added to it along one direction and scales them down together to fit a
 * size. Sizes and offsets travel as packed longs: the low 32 bits hold the width as float bits,
 * and FloatUtil.unpackY reads the height. fitTo only lowers the shared scale, which computeExtent,
 * fitsWithin and render then apply.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import java.util.ArrayList;

/**
 * One line of children of a linear flow layout: the children are put one after another in the
 * style's linear direction; the line is as long as their sizes added up and as thick as the
 * thickest child. When it does not fit, the children are scaled down together.
 */
final class LayoutLine {
	LayoutLine(LayoutStyle style, KeyframeList resolver) {
		this.style = style;
		this.resolver = resolver;
	}

	final void add(AnimationNode node) {
		items.add(node);
	}

	/** True when there is no child with a size to line up. */
	final boolean isEmpty() {
		for (AnimationNode node : items) {
			// A child counts only when its packed extent is nonzero, so a line with no children or
			// only zero-size ones is empty.
			if (node.getExtent() != 0)
				return false;
		}
		return true;
	}

	/** Packed width/height of the line at the current scale. */
	final long computeExtent() {
		LayoutStyle.LinearDirection dir = style.getLinearDirection();
		float along = 0;
		float across = 0;
		for (AnimationNode node : items) {
			along += dir.along(node.getExtent()) * scale;
			across = Math.max(across, dir.across(node.getExtent()) * scale);
		}
		return dir.pack(along, across);
	}

	final boolean fitsWithin(long size) {
		long extent = computeExtent();
		// The 0.01 tolerance lets a line that fitTo scaled to exactly the size still pass despite
		// float rounding.
		return Float.intBitsToFloat((int) extent) <= Float.intBitsToFloat((int) size) + TOLERANCE
				&& FloatUtil.unpackY(extent) <= FloatUtil.unpackY(size) + TOLERANCE;
	}

	/** Chooses the scale at which the whole line fits the size (never above 1). */
	final void fitTo(long size) {
		long extent = computeExtent();
		float width = Float.intBitsToFloat((int) extent);
		float height = FloatUtil.unpackY(extent);
		float factor = 1f;
		if (width > 0)
			factor = Math.min(factor, Float.intBitsToFloat((int) size) / width);
		if (height > 0)
			factor = Math.min(factor, FloatUtil.unpackY(size) / height);
		// Width 200 and height 50 against a size of 100 by 80 give factors 0.5 and 1.6, so the
		// scale halves. The factor multiplies the scale because the extent was already measured at
		// the current scale, and the max with 0 stops a negative size from making the scale
		// negative.
		scale *= Math.max(0f, factor);
	}

	/** Suggests the scaled extents of the children to the constraint solver. */
	final void render() {
		for (AnimationNode node : items) {
			long extent = node.getExtent();
			// Only the suggestion sent to the resolver is scaled; the node's own extent is left as
			// it was.
			resolver.suggestExtent(FloatUtil.packFloats(Float.intBitsToFloat((int) extent) * scale,
					FloatUtil.unpackY(extent) * scale), node);
		}
	}

	/**
	 * Places the children one after another from the start of the line (the far end for a reversed
	 * direction), aligned across the line by the style's node alignment.
	 */
	final void spreadItems() {
		LayoutStyle.LinearDirection dir = style.getLinearDirection();
		long lineExtent = computeExtent();
		float lineAlong = dir.along(lineExtent);
		float lineAcross = dir.across(lineExtent);
		float position = 0;
		for (AnimationNode node : items) {
			float along = dir.along(node.getExtent());
			float across = dir.across(node.getExtent());
			// At scale 1, two children 100 and 200 long in a reversed line of 300 start at 200 and
			// at 0.
			float start = dir.isReversed() ? lineAlong - position - along : position;
			float offsetAcross = alignAcross(dir, lineAcross - across);
			long location = dir.isHorizontal()
					? FixedPoint.pack(start, offsetAcross)
					: FixedPoint.pack(offsetAcross, start);
			node.setOffset(location);
			position += along;
		}
	}

	/** Offset across the line for the free room: start, centre or end by the node alignment. */
	private float alignAcross(LayoutStyle.LinearDirection dir, float room) {
		// In a horizontal line the free room lies vertically, so the vertical alignment decides
		// the offset; a room of 20 gives 10 for mid.
		if (dir.isHorizontal()) {
			switch (style.getNodeVertAlign()) {
			case 0: // b
				return room;
			case 3: // t
			case 2: // none
				return 0;
			default: // mid
				return room / 2f;
			}
		}
		switch (style.getNodeHorzAlign()) {
		case 3: // r
			return room;
		case 1: // l
		case 2: // none
			return 0;
		default: // ctr
			return room / 2f;
		}
	}

	private static final float TOLERANCE = 0.01f;
	private final LayoutStyle style;
	private final KeyframeList resolver;
	private final ArrayList<AnimationNode> items = new ArrayList<AnimationNode>();
	private float scale = 1f;
}
