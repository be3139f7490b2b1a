/*
 * Collects diagram parts without duplicates by model id, keeping the order they were added in. add
 * ignores a part whose id is already mapped, so the first part for each id wins. getPoints returns
 * the live list, not a copy.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;

final class PointCollection
{
	public final void add(DiagramPart cp)
	{
		if (!pointsById.containsKey(cp.getModelId()))
		{
			CollectionUtil.putEntry(pointsById, cp.getModelId(), cp);
			CollectionUtil.addItem(points, cp);
		}
	}

	public final void addAll(ArrayList<DiagramPart> list)
	{
		for (DiagramPart cp : list)
		{
			add(cp);
		}
	}

	public final ArrayList<DiagramPart> getPoints()
	{
		return points;
	}

	private HashMap<ValueBase, DiagramPart> pointsById = new HashMap();
	private ArrayList<DiagramPart> points = new ArrayList();
}
