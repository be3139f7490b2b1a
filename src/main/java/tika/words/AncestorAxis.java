package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ancestor points: all points in the ancestor axis. The list is started at the
 * top and works down.
 */

final class AncestorAxis extends Axis {
	public AncestorAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		// Use a parent-axis find; if we find a parent, then
		// add it to the collection. Continue until there are
		// no more parents.

		ArrayList<DiagramPart> axis = new ArrayList<DiagramPart>( );
		// Walks up one parent at a time until there is none. With parent P and grandparent G, the
		// list is built as [P, G] and returned as [G, P].
		for (DiagramPart pt = selectFirst(context); pt != null; pt = selectFirst(pt))
			CollectionUtil.add(axis, pt);

		// The axis is built from child to parents, so reverse
		// it.

		Collections.reverse(axis);
		return axis;
	}
}
