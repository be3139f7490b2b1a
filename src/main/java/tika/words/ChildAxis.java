/*
 * Lists a point's children for the axis selectors: for points of type 1 or 2 it walks the child
 * connections in the order the navigator sorts them, while other types yield an empty list.
 */
package tika.words;

import java.util.ArrayList;

/**
 * Make a collection of all child points.
 */

final class ChildAxis extends Axis {
	public ChildAxis(DiagramNavigator model, boolean exclude) {
		super(model, exclude);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart context) {
		ArrayList<DiagramPart> results = new ArrayList<DiagramPart>( );
		switch (context.getType( )) {
		case 1:
		case 2:

			// Follow the child connections.

			ArrayList<Connection> conns = getModel( )
					.findChildConnections(context.getModelId( ));
			// Each connection adds its start, destination and end points; with two connections and
			// excludeLast set, five entries result, since only the last connection's end point is
			// dropped.
			for (int i = 0; i < conns.size( ); i++) {
				Connection conn = conns.get(i);
				addStartPoint(results, conn);
				addDestPoint(results, conn);
				addEndPoint(results, conn, i == conns.size( ) - 1);
			}
			break;
		case 3:
		case 5:

			// No child connections.

			break;

		default:

			break;
		}

		return results;
	}
}
