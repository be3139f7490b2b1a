/*
 * Places nodes in decreasing position: each node starts at the position minus its leading extent,
 * the position then falls by its margin, and movable nodes widen the bounds down to that start.
 * Every split continues with a BackwardSection below the bottom plus offset, starting at the saved
 * anchor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class ForwardSection extends LayoutSegment {
	/**
	 * The position before place moved it for a leaf node, after it otherwise.
	 */
	private float anchor;

	public ForwardSection(long anchor) {
		super(anchor);
		this.anchor = Float.intBitsToFloat((int) anchor);
	}

	@Override
	public final RectF measure(LayoutNode node) {
		float height = Math.max(getBounds().getHeight(), node.getTrailingExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isMovable()) {
			left = Math.min(left, getPosition() - node.getLeadingExtent());
			right = Math.max(right, getPosition());
		}
		return new RectF(left, getBounds().getY(), right - left, height);
	}

	@Override
	public final void place(LayoutNode node) {
		setBounds(measure(node));
		node.setPacked(
				FixedPoint.pack(getPosition() - node.getLeadingExtent(), getBounds().getY()));
		getNodes().add(node);
		float position = getPosition();
		setPosition(getPosition() - node.getMargin());
		this.anchor = node.isLeaf() ? position : getPosition();
	}

	@Override
	public final LayoutSegment split(boolean middle, float offset) {
		return new BackwardSection(
				FixedPoint.pack(this.anchor, getBounds().getBottom() + offset));
	}
}
