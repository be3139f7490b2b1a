/*
 * A track that grows rightwards: each node sits at the cursor, and the cursor then moves by the
 * node's gap. Expandable nodes extend the right edge to the cursor plus their trailing extent.
 * anchor keeps the x from which a following StartAlignedTrack should start. split(true) opens that
 * track there on the next row, and split(false) opens another EndAlignedTrack at x = 0.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class EndAlignedTrack extends LayoutTrack {

	public EndAlignedTrack(long pos) {
		super(pos);
		anchor = Float.intBitsToFloat((int) pos);
	}

	@Override
	public final Rect measure(LayoutNode node) {
		float extent = Math.max(getBounds().getHeight(), node.getLeadExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isExpandable()) {
			left = Math.min(left, getCursor());
			right = Math.max(right, getCursor() + node.getTrailExtent());
		}

		return new Rect(left, getBounds().getY(), right - left, extent);
	}

	@Override
	public final void place(LayoutNode node) {
		// Bounds are updated before the node's position is read, so the node takes y from the
		// updated bounds.
		setBounds(measure(node));
		node.setPos(PackedPoint.packFloats(getCursor(), getBounds().getY()));
		getNodes().add(node);
		float cursor = getCursor();
		setCursor(getCursor() + node.getGap());
		// After a fixed node, anchor keeps the cursor from before the gap. After any other node it
		// takes the advanced cursor.
		anchor = node.isFixed() ? cursor : getCursor();
	}

	@Override
	public final LayoutTrack split(boolean before, float gap) {
		if (before) {
			return new StartAlignedTrack(PackedPoint.packFloats(anchor, getBounds().getBottom() + gap));
		} else {
			return new EndAlignedTrack(PackedPoint.packFloats(0.0f, getBounds().getBottom() + gap));
		}
	}

	private float anchor;
}
