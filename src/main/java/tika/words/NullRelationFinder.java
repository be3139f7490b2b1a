/*
 * An axis that selects nothing: every call returns a new empty list, whatever part is passed.
 */
package tika.words;

import java.util.ArrayList;

final class NullRelationFinder extends Axis
{
	public NullRelationFinder(DiagramNavigator navigator, boolean excludeLast)
	{
		super(navigator, excludeLast);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart cp)
	{
		return new ArrayList();
	}
}
