package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Make a collection of the points that follow this point among the
 * descendants of its parent.
 */

final class FollowingSiblingAxis extends Axis {
	public FollowingSiblingAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	/**
	 * Selects from the parent's whole descendant axis, not only its children. Points of type 3 and
	 * 5 start just after themselves, type 2 starts at an end point, and every other type yields
	 * nothing.
	 */
	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		// Get the parent of this object

		DiagramPart parent = selectFirst(context);
		if (parent == null)
			return new ArrayList<DiagramPart>();

		// Navigate from the parent along the descendant axis, and get
		// the position of this point in the axis.

		ArrayList<DiagramPart> axis = collectAxis(DESCENDANT_AXIS, parent);
		if (!axis.contains(context)) {
			context.getType( );
			isExcludeLast( );
			return new ArrayList<DiagramPart>();
		}

		// Take the sub-list from the start position to the end.

		int posn;
		// Points of type 3 and 5 start one past their own position, so they are not included in
		// the result.
		switch (context.getType()) {
		case 3:

			posn = axis.indexOf(context) + 1;
			break;

		case 5:

			posn = axis.indexOf(context) + 1;
			break;

		case 2:

			// Start at the end point of the connection that has this
			// point as its destination.

			Connection conn;
			conn = getModel( ).findIncomingConnection(context.getModelId( ));
			DiagramPart pt = getModel( )
					.findPointById(conn.getEndId( ));

			// Here the start is the end point's own position, so that end point is included in the
			// result.
			posn = axis.indexOf(pt);
			break;

		case 1:

			return new ArrayList<DiagramPart>();

		default:

			return new ArrayList<DiagramPart>();
		}

		// The count runs to the end of the axis. For example, with a size of 6 and a posn of 2, it
		// returns 4 points from index 2.
		return CollectionUtil.getRange(axis, posn, axis.size( )
				- posn);
	}

}
