/*
 * The mirror of CenteredReverseTrack: each node ends at the cursor, and the cursor then moves left
 * by the node's gap. After each placement the track is recentered about x = 0 by shifting it by
 * minus its midpoint. measure computes the same bounds without changing state. split always opens
 * a CenteredReverseTrack below at bottom plus gap, whatever before is.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class CenteredTrack extends LayoutTrack {

	public CenteredTrack(long pos) {
		super(pos);
	}

	@Override
	public final Rect measure(LayoutNode node) {
		float extent = Math.max(getBounds().getHeight(), node.getLeadExtent());
		float left = getBounds().getLeft();
		float right = getBounds().getRight();
		if (node.isExpandable()) {
			// An expandable node pushes the left edge out to cursor minus its trailing extent. The
			// right edge can only reach the cursor.
			left = Math.min(left, getCursor() - node.getTrailExtent());
			right = Math.max(right, getCursor());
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
			left = Math.min(left, getCursor() - node.getTrailExtent());
			right = Math.max(right, getCursor());
		}

		float width = right - left;
		float midpoint = (left + right) / 2.0f;
		// The node's x is cursor minus trailing extent, so its right side sits on the cursor.
		node.setPos(PackedPoint.packFloats(getCursor() - node.getTrailExtent(), getBounds().getY()));
		getNodes().add(node);
		setCursor(getCursor() - node.getGap());
		shift(-midpoint);
		setBounds(new Rect(-width / 2.0f, getBounds().getY(), width, extent));
	}

	@Override
	public final LayoutTrack split(boolean before, float gap) {
		return new CenteredReverseTrack(PackedPoint.packFloats(0.0f, getBounds().getBottom() + gap));
	}
}
