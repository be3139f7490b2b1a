package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Make a collection of all descendant points, plus this point.
 */

final class DescendantOrSelfAxis extends Axis {
	public DescendantOrSelfAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		// This point comes first, and the descendants come next in order.

		ArrayList<DiagramPart> results = new ArrayList<DiagramPart>( );
		// The context point is always first, even when it has no descendants.
		CollectionUtil.add(results, context);

		ArrayList<DiagramPart> axis = collectAxis(DESCENDANT_AXIS, context);
		CollectionUtil.addAll(results, axis);
		return results;
	}
}
