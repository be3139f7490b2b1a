/*
 * Base for one row of placed nodes. It keeps the nodes placed so far, their bounding rectangle and
 * a horizontal cursor marking where the next node goes. Subclasses use measure to preview the
 * bounds a node would give, place to commit it, and split to open the next row. shift lets
 * centered subclasses move everything together.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import java.util.ArrayList;

abstract class LayoutTrack {
	
	protected LayoutTrack(long anchor) {
		// Bounds start with zero size at the anchor, and the cursor takes the anchor's x half.
		bounds = new Rect(anchor, 0L);
		cursor = Float.intBitsToFloat((int) anchor);
	}

	public abstract Rect measure(LayoutNode node);

	// Moves the cursor, the bounds and every placed node horizontally by dx.
	protected final void shift(float dx) {
		cursor += dx;
		// The y part is 0, so nodes and bounds keep their y and only x changes.
		long vec = PackedFloatPair.packFloats(dx, 0.0f);
		bounds = new Rect(PackedPoint.addPacked(bounds.getLocation(), vec), bounds.getSize());
		for (LayoutNode node : nodes) {
			node.setPos(PackedPoint.packFloats(
					Float.intBitsToFloat((int) node.getPos()) + Float.intBitsToFloat((int) vec),
					PackedPoint.unpackY(node.getPos()) + PackedFloatPair.unpackY(vec)));
		}
	}

	public abstract void place(LayoutNode node);

	public abstract LayoutTrack split(boolean align, float gap);

	public final ArrayList<LayoutNode> getNodes() {
		// Returns the live list, which the subclasses' place methods append to directly.
		return nodes;
	}

	public final Rect getBounds() {
		return bounds;
	}

	public final void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	protected final float getCursor() {
		return cursor;
	}

	protected final void setCursor(float cursor) {
		this.cursor = cursor;
	}

	private ArrayList<LayoutNode> nodes;
	private Rect bounds;
	private float cursor;

	{
		nodes = new ArrayList<LayoutNode>();
	}
}
