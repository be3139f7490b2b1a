/*
 * A track that grows leftwards: each node is placed ending at the cursor, and the cursor then
 * moves left by the node's gap. Expandable nodes extend the left edge. anchor records the cursor
 * before a fixed node, or after any other node. split ignores before and always opens an
 * EndAlignedTrack at anchor on the next row, at bottom plus gap.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class StartAlignedTrack extends LayoutTrack {

	public StartAlignedTrack(long position) {
		super(position);
		anchor = Float.intBitsToFloat((int) position);
	}

	@Override
	public final Rect measure(LayoutNode node) {
		float extent = Math.max(getBounds().getHeight(), node.getLeadExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isExpandable()) {
			left = Math.min(left, getCursor() - node.getTrailExtent());
			right = Math.max(right, getCursor());
		}
		
		return new Rect(left, getBounds().getY(), right - left, extent);
	}

	@Override
	public final void place(LayoutNode node) {
		setBounds(measure(node));
		// The node's right side sits on the cursor, so it occupies cursor minus trailing extent up
		// to the cursor.
		node.setPos(PackedPoint.packFloats(getCursor() - node.getTrailExtent(), getBounds().getY()));
		getNodes().add(node);
		float cursor = getCursor();
		setCursor(getCursor() - node.getGap());
		// After a fixed node, anchor keeps the cursor from before the gap.
		anchor = node.isFixed() ? cursor : getCursor();
	}

	@Override
	public final LayoutTrack split(boolean before, float gap) {
		return new EndAlignedTrack(PackedPoint.packFloats(anchor, getBounds().getBottom() + gap));
	}

	private float anchor;
}
