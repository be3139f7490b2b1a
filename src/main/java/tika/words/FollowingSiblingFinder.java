/*
 * An axis that takes the part from selectFirst and collects axis 3 from it. It returns the entries
 * before cp when cp is in that list, and the whole list otherwise; when there is no first part,
 * the result is empty.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class FollowingSiblingFinder extends Axis
{
	public FollowingSiblingFinder(DiagramNavigator navigator, boolean excludeLast)
	{
		super(navigator, excludeLast);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart cp)
	{
		DiagramPart cp1;

		if ((cp1 = selectFirst(cp)) == null)
		{
			return new ArrayList();
		}

		ArrayList list;

		if (!(list = collectAxis(3, cp1)).contains(cp))
		{
			cp.getType();
			isExcludeLast();
			return list;
		}

		return CollectionUtil.copyRange(list, 0, list.indexOf(cp));
	}
}
