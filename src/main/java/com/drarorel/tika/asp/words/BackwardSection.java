/*
 * Places nodes in increasing position from a running position that grows by each node's margin,
 * widening the bounds over movable nodes and taking the tallest trailing extent as height; split
 * opens the next segment below the bounds' bottom plus offset.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class BackwardSection extends LayoutSegment {
	/**
	 * Start for a middle split: the position before place advanced it for a leaf node, after it
	 * otherwise.
	 */
	private float anchor;

	public BackwardSection(long anchor) {
		super(anchor);
		this.anchor = Float.intBitsToFloat((int) anchor);
	}

	@Override
	public final RectF measure(LayoutNode node) {
		float height = Math.max(getBounds().getHeight(), node.getTrailingExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isMovable()) {
			left = Math.min(left, getPosition());
			right = Math.max(right, getPosition() + node.getLeadingExtent());
		}
		return new RectF(left, getBounds().getY(), right - left, height);
	}

	@Override
	public final void place(LayoutNode node) {
		setBounds(measure(node));
		node.setPacked(
				FixedPoint.pack(getPosition(), getBounds().getY()));
		getNodes().add(node);
		float position = getPosition();
		setPosition(getPosition() + node.getMargin());
		this.anchor = node.isLeaf() ? position : getPosition();
	}

	@Override
	public final LayoutSegment split(boolean middle, float offset) {
		if (middle)
			return new ForwardSection(
					FixedPoint.pack(this.anchor, getBounds().getBottom() + offset));
		return new BackwardSection(
				FixedPoint.pack(0.0F, getBounds().getBottom() + offset));
	}
}
