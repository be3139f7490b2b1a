package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Make a collection of the sibling points that follow this point among the
 * children of its parent.
 */

final class PrecedingSiblingAxis extends Axis {
	public PrecedingSiblingAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	/**
	 * Returns the points that come after this point in its parent's child axis, in that axis's
	 * order. It returns an empty list when the point has no parent or is not among the parent's
	 * children.
	 */
	@Override
	public final ArrayList<DiagramPart> select(DiagramPart point) {
		// Get the parent of this object

		DiagramPart parent = selectFirst(point);
		// A point with no parent has no siblings.
		if (parent == null)
			return new ArrayList<DiagramPart>();

		// Navigate from the parent along the child axis, and get
		// the position of this point in the axis.

		ArrayList<DiagramPart> axis = collectAxis(CHILD_AXIS, parent);
		if (!axis.contains(point)) {
			point.getType();
			isExcludeLast();
			return new ArrayList<DiagramPart>();
		}

		// Take the sub-list from position + 1 to the end.

		int posn = axis.indexOf(point);
		// getRange takes a start index and a count. For example, with 5 children and the point at
		// index 1, it returns 3 points from index 2, so the point itself is left out.
		return CollectionUtil.getRange(axis, posn + 1, axis.size() - posn - 1);
	}
}
