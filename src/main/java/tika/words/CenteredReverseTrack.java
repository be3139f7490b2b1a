/*
 * A layout track that places each node at the cursor and then moves the cursor by the node's gap.
 * After every placement it recenters the whole track so its horizontal bounds straddle x = 0.
 * measure predicts the bounds a node would produce without changing any state. place repeats that
 * computation and commits it. split opens the next track below, at bottom plus gap: a
 * CenteredTrack when before is true, otherwise another CenteredReverseTrack.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class CenteredReverseTrack extends LayoutTrack {

	public CenteredReverseTrack(long pos) {
		super(pos);
	}

	@Override
	public final Rect measure(LayoutNode node) {
		float extent = Math.max(getBounds().getHeight(), node.getLeadExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		// Only expandable nodes widen the span. Fixed nodes and negative-gap nodes keep left and
		// right unchanged but can still raise the height.
		if (node.isExpandable()) {
			left = Math.min(left, getCursor());
			right = Math.max(right, getCursor() + node.getTrailExtent());
		}

		float width = right - left;
		return new Rect(-width / 2.0f, getBounds().getY(), width, extent);
	}

	@Override
	public final void place(LayoutNode node) {
		float extent = Math.max(getBounds().getHeight(), node.getLeadExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isExpandable()) {
			left = Math.min(left, getCursor());
			right = Math.max(right, getCursor() + node.getTrailExtent());
		}

		float width = right - left;
		float midpoint = (left + right) / 2.0f;
		node.setPos(PackedPoint.packFloats(getCursor(), getBounds().getY()));
		getNodes().add(node);
		setCursor(getCursor() + node.getGap());
		// Example: left 0 and right 10 give midpoint 5, so shifting by -5 moves the span to -5..5,
		// which matches the bounds set next.
		shift(-midpoint);
		setBounds(new Rect(-width / 2.0f, getBounds().getY(), width, extent));
	}

	@Override
	public final LayoutTrack split(boolean before, float gap) {
		if (before) {
			return new CenteredTrack(PackedPoint.packFloats(0.0f, getBounds().getBottom() + gap));
		} else {
			return new CenteredReverseTrack(PackedPoint.packFloats(0.0f, getBounds().getBottom() + gap));
		}
	}
}
