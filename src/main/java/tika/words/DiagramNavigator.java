package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Provides search and comparison operations against data model.
 */

final class DiagramNavigator {
	/**
	 * Constructs the searcher.
	 * 
	 * @param data the model to search
	 */

	public DiagramNavigator(DiagramData data) {
		this.data = data;
	}

	/**
	 * Gets the document point.
	 * 
	 * @return the point
	 */

	public final DiagramPart findDocumentPoint() {
		// Returns the first type 1 point in array order.
		DiagramPart pts[] = data.getPoints( );
		for (int i = 0; i < pts.length; i++) {
			DiagramPart pt = pts[i];
			if (pt.getType( ) == 1)
				return pt;
		}

		throw new IllegalStateException("No document point in data model.");
	}

	/**
	 * Only type 0 connections whose source is the given id count as child connections. The result
	 * is empty when there are none.
	 */
	public final ArrayList<Connection> findChildConnections(ValueBase id) {
		ArrayList<Connection> conns = new ArrayList<Connection>( );
		Connection allConns[] = data.getConnections( );
		for (int i = 0; i < allConns.length; i++) {
			Connection conn = allConns[i];
			if (conn.getSourceId( ).equals(id)) {
				if (conn.getType( ) != 0)
					continue;

				CollectionUtil.add(conns, conn);
			}
		}

		// The order of siblings, and so of every child, descendant and sibling axis, comes from
		// this sort.
		Collections.sort(conns, new ZOrderComparator( ));
		return conns;
	}

	/**
	 * Returns the first matching type 0 connection in array order, or null when there is none.
	 */
	public final Connection findIncomingConnection(ValueBase id) {
		Connection allConns[] = data.getConnections( );
		for (int i = 0; i < allConns.length; i++) {
			Connection conn = allConns[i];
			if (conn.getDestId( ).equals(id)) {
				if (conn.getType( ) != 0)
					continue;

				return conn;
			}
		}

		return null;
	}

	/**
	 * Does a linear scan and returns the first point with this id, or null.
	 */
	public final DiagramPart findPointById(ValueBase id) {
		DiagramPart pts[] = data.getPoints( );
		for (int i = 0; i < pts.length; i++) {
			DiagramPart pt = pts[i];
			if (pt.getModelId( ).equals(id))
				return pt;
		}

		return null;
	}

	/**
	 * Does a linear scan and returns the first connection with this id, or null.
	 */
	public final Connection findConnectionById(ValueBase id) {
		Connection allConns[] = data.getConnections( );
		for (int i = 0; i < allConns.length; i++) {
			Connection conn = allConns[i];
			if (conn.getModelId( ).equals(id))
				return conn;
		}

		return null;
	}

	/**
	 * Returns the depth of the point in the document. The document point is 0 and
	 * every other point is one deeper than its parent.
	 * 
	 * @param pt - the point
	 * @return the depth
	 */

	public final int depthOf(DiagramPart pt) {
		// We work down from the document node. The document node is 0,
		// and each node gets its parent's plus one.

		if (pt.getType( ) == 1)
			return 0;

		// Type 2 points find their parent through the incoming child connection. Types 3 and 5 use
		// the connection named by getPrimary. Any other type throws.
		Connection conn;
		switch (pt.getType( )) {
		case 2:

			// Get the incoming connection of the point.

			conn = findIncomingConnection(pt.getModelId( ));
			break;

		case 3:
		case 5:

			// Get the connection the point refers to.

			conn = findConnectionById(pt.getPrimary( ));
			break;

		default:

			throw new IllegalStateException("Unexpected point type.");
		}

		// Recurses up through the source points. For example, a type 2 point whose connection
		// source is the document point has depth 1.
		DiagramPart parent = findPointById(conn.getSourceId( ));
		return depthOf(parent) + 1;
	}

	/**
	 * Locates the first point of type 4 with the given parent id and text string.
	 * 
	 * @param modelId - the parent id to match
	 * @param text    - the text string to match
	 * @return the point matched
	 */

	public final DiagramPart findPointByText(ValueBase modelId, String text) {
		// Skips points that are not type 4 and points without geometry before reading their text
		// info.
		DiagramPart allPoints[] = data.getPoints( );
		for (int i = 0; i < allPoints.length; i++) {
			DiagramPart pt = allPoints[i];
			if (pt.getType( ) != 4)
				continue;

			if (pt.getGeometry( ) == null)
				continue;

			// See if the ID of the parent node matches.

			ValueBase testId = pt.getGeometry( ).getTextInfo( )
					.getParentId( );
			// The call is made on modelId, so the argument must not be null.
			if (!modelId.equals(testId))
				continue;

			// See of the text matches.

			String val = pt.getGeometry( ).getTextInfo( )
					.getText( );
			if (StringUtil.equals(text, val))
				return pt;
		}

		return null;
	}

	/**
	 * Finds the parent point named by the point's geometry. Returns null if the
	 * point has no geometry.
	 * 
	 * @param pt the point
	 * @return the parent point
	 */

	public final DiagramPart findParentPoint(DiagramPart pt) {
		// If there is no geometry node attached to this point, then
		// just return null.

		if (pt.getGeometry( ) == null)
			return null;

		// Look up the ID of the parent node.

		ValueBase id = pt.getGeometry( ).getTextInfo( )
				.getParentId( );
		return findPointById(id);
	}

	/**
	 * Determine if the given type is an allowed child type of the given parent
	 * type.
	 * 
	 * @param childType  the child type to check
	 * @param parentType the parent type
	 * @return true if the child type is allowed, false if not
	 */

	public static boolean isAllowedParentType(int childType, int parentType) {
		// Each child type has at most one allowed parent type. Type 0 is allowed under any parent
		// and type 5 under none, so isAllowedParentType(3, 2) is true and isAllowedParentType(3,
		// 1) is false.
		switch (childType) {
		case 0:

			return true;

		case 1:

			if (parentType == 0)
				return true;

			return false;

		case 2:

			if (parentType == 1)
				return true;

			return false;

		case 3:

			if (parentType == 2)
				return true;

			return false;

		case 4:

			if (parentType == 2)
				return true;

			return false;

		case 5:

			return false;

		case 6:

			if (parentType == 2)
				return true;

			return false;

		case 7:

			if (parentType == 3)
				return true;

			return false;

		case 8:

			if (parentType == 4)
				return true;

			return false;

		case 9:

			if (parentType == 5)
				return true;

			return false;

		default:

			return false;
		}
	}

	/**
	 * Gets the source point of the given transition.
	 * 
	 * @param pt the point
	 * @return the source point
	 */

	public final DiagramPart resolveSourcePoint(DiagramPart pt) {
		// Type 3 gives the source of its connection, but type 5 gives the dest. Any other type
		// throws.
		switch (pt.getType( )) {
		case 3:

			return findSourcePoint(pt);

		case 5:

			return findDestOfConnection(pt);

		default:

			throw new IllegalStateException("Unexpected transition type.");
		}
	}

	/**
	 * Gets the dest point of the given transition.
	 * 
	 * @param pt the point
	 * @return the dest point
	 */

	public final DiagramPart resolveDestPoint(DiagramPart pt) {
		// Type 3 gives its connection's dest. Type 5 gives the dest of the next sibling
		// connection.
		switch (pt.getType( )) {
		case 3:

			return findDestPoint(pt);

		case 5:

			return findNextSiblingPoint(pt);

		default:

			throw new IllegalStateException("Unexpected transition type.");
		}
	}

	/**
	 * Finds the source point of the connection the point refers to.
	 * 
	 * @param pt the point
	 * @return the source point
	 */

	private DiagramPart findSourcePoint(DiagramPart pt) {
		Connection conn = findConnectionById(pt.getPrimary( ));
		conn.getType( );
		return findPointById(conn.getSourceId( ));
	}

	/**
	 * Finds the dest point of the connection the point refers to.
	 * 
	 * @param pt the point
	 * @return the dest point
	 */

	private DiagramPart findDestPoint(DiagramPart pt) {
		Connection conn = findConnectionById(pt.getPrimary( ));
		conn.getType( );
		return findPointById(conn.getDestId( ));
	}

	/**
	 * Find the dest point of a connection labeled with the pt's connection ID.
	 * 
	 * @param pt the point
	 * @return the dest point
	 */

	private DiagramPart findDestOfConnection(DiagramPart pt) {
		Connection conn = findConnectionById(pt.getPrimary( ));
		conn.getType( );
		return findPointById(conn.getDestId( ));
	}

	/**
	 * Finds the dest point of the child connection that follows the connection the
	 * point refers to, wrapping around to the first one.
	 * 
	 * @param pt the point
	 * @return the next point in sequence
	 */

	private DiagramPart findNextSiblingPoint(DiagramPart pt) {
		Connection conn = findConnectionById(pt.getPrimary( ));
		conn.getType( );

		// From the source, get all of the direct children in
		// sequence, and then take the one immediately following
		// the connection we started with.

		Connection childConn = nextSiblingConnection(conn);
		return findPointById(childConn.getDestId( ));
	}

	/**
	 * Sibling order is the sorted child-connection order. From the last of three connections this
	 * wraps to the first one.
	 */
	private Connection nextSiblingConnection(Connection startConn) {
		ArrayList<Connection> conns = findChildConnections(startConn.getSourceId( ));
		conns.contains(startConn);
		int index = conns.indexOf(startConn);
		if (index != conns.size( ) - 1)
			return conns.get(index + 1);

		return conns.get(0);
	}

	private DiagramData data;
}
