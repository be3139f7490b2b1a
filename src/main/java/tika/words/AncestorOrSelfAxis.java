package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Make a collection of all ancestor points, plus ourselves.
 */

final class AncestorOrSelfAxis extends Axis {
	public AncestorOrSelfAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		// Get the axis for the ancestors.

		ArrayList<DiagramPart> ancestors = collectAxis(ANCESTOR_AXIS, context);
		// The context goes last, after the ancestors listed from the top down.
		CollectionUtil.add(ancestors, context);
		return ancestors;
	}
}
