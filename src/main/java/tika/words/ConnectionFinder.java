/*
 * Turns a diagram part into a list built from one connection: a part of type 2 uses the incoming
 * connection found by its model id, and types 3 and 5 use the connection named by their primary
 * id.
 */
package tika.words;

import java.util.ArrayList;

final class ConnectionFinder extends Axis
{
	public ConnectionFinder(DiagramNavigator navigator, boolean excludeLast)
	{
		super(navigator, excludeLast);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart cp)
	{
		ArrayList list = new ArrayList();
		Connection e;

		switch (cp.getType())
		{
			case 1:
				return list;

			case 2:
				e = getModel().findIncomingConnection(cp.getModelId());
				break;

			case 3:
			case 5:
				e = getModel().findConnectionById(cp.getPrimary());
				break;

			default:
				return list;
		}

		// Any other type, or no matching connection, gives an empty list rather than null.
		if (e == null)
		{
			return list;
		}

		addSourcePoint(list, e);
		return list;
	}
}
