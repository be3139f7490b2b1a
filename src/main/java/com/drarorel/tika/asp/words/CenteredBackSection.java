/*
 * Places nodes in increasing position like a backward row but keeps the row centered on zero: each
 * place recomputes the widened span, then shifts all placed nodes and the position so that the
 * span's center lands on zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class CenteredBackSection extends LayoutSegment {
	public CenteredBackSection(long anchor) {
		super(anchor);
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
		float width = right - left;
		return new RectF(-width / 2.0F, getBounds().getY(), width, height);
	}

	@Override
	public final void place(LayoutNode node) {
		float height = Math.max(getBounds().getHeight(), node.getTrailingExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isMovable()) {
			left = Math.min(left, getPosition());
			right = Math.max(right, getPosition() + node.getLeadingExtent());
		}
		float width = right - left;
		float center = (left + right) / 2.0F;
		node.setPacked(
				FixedPoint.pack(getPosition(), getBounds().getY()));
		getNodes().add(node);
		setPosition(getPosition() + node.getMargin());
		// Runs after the node is added and the position advanced, so both move with the rest; a
		// span from 0 to 40 has center 20, so everything shifts by -20 and the bounds become -20
		// to 20.
		shift(-center);
		setBounds(new RectF(-width / 2.0F, getBounds().getY(), width, height));
	}

	@Override
	public final LayoutSegment split(boolean middle, float offset) {
		if (middle)
			return new CenteredSection(
					FixedPoint.pack(0.0F, getBounds().getBottom() + offset));
		return new CenteredBackSection(
				FixedPoint.pack(0.0F, getBounds().getBottom() + offset));
	}
}
