package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Make a collection of all descendant points.
 */

final class DescendantAxis extends Axis {
	public DescendantAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		// In document order, the children come in order. Each child
		// of type 2 is followed by its descendant axis.

		ArrayList<DiagramPart> children = collectAxis(CHILD_AXIS, context);
		ArrayList<DiagramPart> results = new ArrayList<DiagramPart>( );
		for (DiagramPart child : children) {
			CollectionUtil.add(results, child);
			// Only type 2 children are descended into, so their descendants directly follow them
			// in document order.
			if (child.getType( ) == 2) {
				ArrayList<DiagramPart> axis = collectAxis(DESCENDANT_AXIS, child);
				CollectionUtil.addAll(results, axis);
			}
		}

		return results;
	}
}
