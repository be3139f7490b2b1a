package tika.words;

import java.util.ArrayList;

/**
 * Base class for axis selectors over the diagram data model.
 * <p>
 * When excludeLast is set, the end point of the last child connection is left
 * out of the child axis.
 */

abstract class Axis {
	/**
	 * Constructs the axis from the model.
	 * 
	 * @param model   the data model
	 * @param exclude true if the end point of the last child connection should
	 *                be excluded
	 */

	protected Axis(DiagramNavigator model, boolean exclude) {
		this.model = model;
		excludeLast = exclude;
	}

	/**
	 * Builds the axis.
	 * 
	 * @param model       the data model
	 * @param axisType    the axis type
	 * @param excludeLast if the end point of the last child connection should be
	 *                    excluded
	 * @return the axis
	 */

	public static Axis createAxis(DiagramNavigator model, int axisType, boolean excludeLast) {
		// Every axis built here shares the model and the excludeLast flag. Unknown types fall back
		// to NullRelationFinder, the same class used for NULL_RELATION_AXIS.
		switch (axisType) {
		case Axis.ANCESTOR_AXIS:

			return new AncestorAxis(model, excludeLast);

		case Axis.ANCESTOR_OR_SELF_AXIS:

			return new AncestorOrSelfAxis(model, excludeLast);

		case Axis.CHILD_AXIS:

			return new ChildAxis(model, excludeLast);

		case Axis.DESCENDANT_AXIS:

			return new DescendantAxis(model, excludeLast);

		case Axis.DESCENDANT_OR_SELF_AXIS:

			return new DescendantOrSelfAxis(model, excludeLast);

		case Axis.FOLLOWING_SIBLING_AXIS:

			return new FollowingSiblingAxis(model, excludeLast);

		case Axis.PRECEDING_SIBLING_AXIS:

			return new PrecedingSiblingAxis(model, excludeLast);

		case Axis.NULL_RELATION_AXIS:

			return new NullRelationFinder(model, excludeLast);

		case Axis.PARENT_AXIS:

			return new ConnectionFinder(model, excludeLast);

		case Axis.FOLLOWING_AXIS:

			return new FollowingSiblingFinder(model, excludeLast);

		case Axis.PRECEDING_AXIS:

			return new PrecedingSiblingFinder(model, excludeLast);

		case Axis.PRESENTATION_CHILD_AXIS:

			return new PresentationChildFinder(model, excludeLast);

		case Axis.ATTRIBUTE_AXIS:

			return new EmptyRelationFinder(model, excludeLast);

		default:

			return new NullRelationFinder(model, excludeLast);
		}
	}

	/**
	 * Retrieves the list of selected objects.
	 * 
	 * @param context the context point
	 * @return the list of points selected
	 */

	public abstract ArrayList<DiagramPart> select(DiagramPart context);

	/**
	 * Adds the start point of the connection.
	 * 
	 * @param by_number the point list
	 * @param conn      the connection
	 */

	protected final void addStartPoint(ArrayList<DiagramPart> by_number, Connection conn) {
		conn.getType( );
		by_number.add(model.findPointById(conn.getStartId( )));
	}

	/**
	 * Adds the end point of the connection.
	 * 
	 * @param by_number   the point list
	 * @param conn        the connection
	 * @param exclude_end true if this is the last connection, whose end point is
	 *                    left out when excludeLast is set
	 */

	protected final void addEndPoint(ArrayList<DiagramPart> by_number, Connection conn, boolean exclude_end) {
		conn.getType( );
		// The end point is dropped only when the caller marks the last connection and the axis was
		// built with excludeLast.
		if (exclude_end && excludeLast)
			return;

		by_number.add(model.findPointById(conn.getEndId( )));
	}

	/**
	 * Adds the source point of the connection.
	 * 
	 * @param by_number the point list
	 * @param conn      the connection
	 */

	protected final void addSourcePoint(ArrayList<DiagramPart> by_number, Connection conn) {
		conn.getType( );
		by_number.add(model.findPointById(conn.getSourceId( )));
	}

	/**
	 * Adds the destination point of the connection.
	 * 
	 * @param by_number the point list
	 * @param conn      the connection
	 */

	protected final void addDestPoint(ArrayList<DiagramPart> by_number, Connection conn) {
		conn.getType( );
		by_number.add(model.findPointById(conn.getDestId( )));
	}

	/**
	 * Returns the first point of the parent axis, or null when it is empty. Ancestor and sibling
	 * axes treat null as meaning no parent.
	 */
	protected final DiagramPart selectFirst(DiagramPart context) {
		// Compute the parent axis and return the first element, if any

		ArrayList<DiagramPart> tmpAxis = collectAxis(PARENT_AXIS, context);
		tmpAxis.size( );
		if (tmpAxis.size( ) == 0)
			return null;

		return tmpAxis.get(0);
	}

	/**
	 * Selects the appropriate axis
	 * 
	 * @param axisType the axis type
	 * @param context  the context node for the selection
	 * @return the points of the axis
	 */

	protected final ArrayList<DiagramPart> collectAxis(int axisType, DiagramPart context) {
		// A new axis is made for each call and passed this axis's excludeLast flag, so nested
		// selections inherit it.
		Axis next = Axis.createAxis(model, axisType, excludeLast);
		return next.select(context);
	}

	/**
	 * Gets the model.
	 * 
	 * @return the model
	 */

	protected final DiagramNavigator getModel() {
		return model;
	}

	/**
	 * Returns true if the end point of the last child connection is excluded.
	 * 
	 * @return the exclusion flag
	 */

	protected final boolean isExcludeLast() {
		return excludeLast;
	}

	/** The data model. */

	private DiagramNavigator model;

	/**
	 * True if the end point of the last child connection is excluded.
	 */

	private boolean excludeLast;

	/** Enum value for the ancestors axis. */

	public static final int ANCESTOR_AXIS = 0;

	/** Enum value for the ancestors plus self axis. */

	public static final int ANCESTOR_OR_SELF_AXIS = 1;

	/** Enum value for the children axis. */

	public static final int CHILD_AXIS = 2;

	/** Enum value for the descendants axis. */

	public static final int DESCENDANT_AXIS = 3;

	/** Enum value for the descendants plus self axis. */

	public static final int DESCENDANT_OR_SELF_AXIS = 4;

	public static final int FOLLOWING_SIBLING_AXIS = 5;

	public static final int PRECEDING_SIBLING_AXIS = 6;

	/** Enum value for the axis served by NullRelationFinder. */

	public static final int NULL_RELATION_AXIS = 7;

	/** Enum value for the parent axis. */

	public static final int PARENT_AXIS = 8;

	public static final int FOLLOWING_AXIS = 9;

	public static final int PRECEDING_AXIS = 10;

	/**
	 * The values are not in declaration order, because PRESENTATION_CHILD_AXIS is 12 and
	 * ATTRIBUTE_AXIS is 11.
	 */
	public static final int PRESENTATION_CHILD_AXIS = 12;

	public static final int ATTRIBUTE_AXIS = 11;
}
