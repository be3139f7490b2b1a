/*
 * An axis that selects only the starting part: select returns a new list holding cp as its single
 * element.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class EmptyRelationFinder extends Axis
{
	public EmptyRelationFinder(DiagramNavigator navigator, boolean excludeLast)
	{
		super(navigator, excludeLast);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart cp)
	{
		ArrayList list;

		CollectionUtil.addItem(list = new ArrayList(), cp);
		return list;
	}
}
