/*
 * Mirror of CenteredBackSection: nodes sit below a running position that falls by each margin, and
 * every place recenters the row on zero by shifting it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class CenteredSection extends LayoutSegment {
	public CenteredSection(long anchor) {
		super(anchor);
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
		float width = right - left;
		return new RectF(-width / 2.0F, getBounds().getY(), width, height);
	}

	@Override
	public final void place(LayoutNode node) {
		float height = Math.max(getBounds().getHeight(), node.getTrailingExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isMovable()) {
			left = Math.min(left, getPosition() - node.getLeadingExtent());
			right = Math.max(right, getPosition());
		}
		float width = right - left;
		float center = (left + right) / 2.0F;
		// The node's start is the position minus its leading extent; the position then falls by
		// the margin before the shift moves both.
		node.setPacked(
				FixedPoint.pack(getPosition() - node.getLeadingExtent(), getBounds().getY()));
		getNodes().add(node);
		setPosition(getPosition() - node.getMargin());
		shift(-center);
		setBounds(new RectF(-width / 2.0F, getBounds().getY(), width, height));
	}

	@Override
	public final LayoutSegment split(boolean middle, float offset) {
		// Every split, middle or not, continues with a CenteredBackSection below the bottom plus
		// offset.
		return new CenteredBackSection(
				FixedPoint.pack(0.0F, getBounds().getBottom() + offset));
	}
}
