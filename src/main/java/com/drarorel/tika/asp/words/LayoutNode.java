/*
 * Holds a node's layout sizes unpacked from one long and scaled on read, plus the packed position
 * a segment assigns when placing it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

final class LayoutNode {
	private AnimationNode node;

	private long packed;

	/**
	 * Zero until setScale runs, so every extent and the margin read as zero before then.
	 */
	private float scale;

	private float leadingSize;

	private float trailingSize;

	private float margin;

	private boolean leaf;

	private boolean overflows;

	// The low float of v gives the margin and leading size, its height the trailing size.
	public LayoutNode(AnimationNode node, long v) {
		this.packed = 0L;
		this.node = node;
		// The margin keeps its sign; a negative margin makes the node non-movable.
		this.margin = Float.intBitsToFloat((int) v);
		this.trailingSize = (FloatUtil.unpackY(v) >= 0.0F) ? FloatUtil.unpackY(v)
				: 0.0F;
		this.leadingSize = (Float.intBitsToFloat((int) v) >= 0.0F) ? Float.intBitsToFloat((int) v)
				: 0.0F;
		// Records whether either raw value was negative before the sizes were clamped to zero.
		this.overflows = (Float.intBitsToFloat((int) v) < 0.0F || FloatUtil.unpackY(v) < 0.0F);
		this.leaf = (node.getBorder().getType() == 5);
	}

	public final void setScale(float v) {
		this.scale = v;
	}

	public final AnimationNode getNode() {
		return this.node;
	}

	public final long getPacked() {
		return this.packed;
	}

	public final void setPacked(long v) {
		this.packed = v;
	}

	public final float getLeadingExtent() {
		return this.leadingSize * this.scale;
	}

	public final float getTrailingExtent() {
		return this.trailingSize * this.scale;
	}

	public final long getPackedExtent() {
		return FloatUtil.packFloats(getLeadingExtent(), getTrailingExtent());
	}

	public final float getMargin() {
		return this.margin * this.scale;
	}

	public final boolean isOverflowing() {
		return this.overflows;
	}

	public final boolean isLeaf() {
		return this.leaf;
	}

	/**
	 * Movable nodes widen a segment's bounds; leaves and nodes with a negative margin change only
	 * its height.
	 */
	public final boolean isMovable() {
		return (!this.leaf && this.margin >= 0.0F);
	}
}
