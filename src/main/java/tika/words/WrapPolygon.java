/*
 * Keeps a list of WrapPoints loops. add merges a new loop with each existing loop whose
 * NodeUtils.union gives a single path, while append stores a loop without merging. subtract
 * replaces the list with each loop's NodeUtils.difference result.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CommonUtils;
import tika.words.internal.Matrix;

final class WrapPolygon
{
	WrapPolygon(WrapPoints path)
	{
		this();
		CommonUtils.add(paths, path);
	}

	WrapPolygon(WrapPoints first, WrapPoints second)
	{
		this();
		CommonUtils.add(paths, first);
		CommonUtils.add(paths, second);
	}

	WrapPolygon(WrapPolygon polygon)
	{
		this();
		CommonUtils.addAll(paths, polygon.paths);
	}

	WrapPolygon() { }
	
	final void add(WrapPoints path)
	{
		// Iterating over a snapshot lets loops be removed and the merged result re-added during
		// the loop; because each merge replaces path, a new loop that joins two existing loops
		// absorbs both.
		ArrayList<WrapPoints> snapshot = CommonUtils.copyOf(paths);
		boolean merged = false;
		
		for (int i = 0; i < snapshot.size(); i++)
		{
			WrapPoints cur = snapshot.get(i);
			
			WrapPolygon poly = NodeUtils.union(cur, path);
			
			if (poly.paths.size() == 1)
			{
				merged = true;

				paths.remove(cur);
				paths.remove(path);

				path = poly.getPath(0);

				CommonUtils.add(paths, path);
			}
		}

		if (!merged)
			CommonUtils.add(paths, path);
	}
	
	final void addAll(WrapPolygon polygon)
	{
		for (WrapPoints loop : polygon.paths)
			add(loop);
	}
	
	final void append(WrapPoints loop)
	{
		CommonUtils.add(paths, loop);
	}


	final void normalizeAll(boolean orientation)
	{
		for (int i = 0; i < paths.size(); i++) paths.get(i).setOrientation(orientation);		
	}

	final void accept(Matrix matrix)
	{
		for (WrapPoints path : paths) path.transform(matrix);
	}
	
	final ArrayList<WrapPoints> getPaths()
	{
		return CommonUtils.copyOf(paths);
	}
	
	final void subtract(WrapPoints path)
	{
		ArrayList<WrapPoints> dest = new ArrayList<WrapPoints>(paths.size());
		
		for (int i = 0; i < paths.size(); i++)
		{
			WrapPoints difference = NodeUtils.difference(path, getPath(i));
			// Loops whose difference has no points are dropped from the result.
			if (difference.size() != 0) CommonUtils.add(dest, difference);
		}

		paths.clear();
		CommonUtils.addAll(paths, dest);
	}
	
	final int getCount() { return paths.size(); }
	
	final WrapPoints getPath(int index)
	{
		// Out-of-range indices throw IllegalArgumentException before the list is touched.
		if (index < 0 || index >= paths.size()) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");		
		
		return paths.get(index);
	}
	
	private ArrayList<WrapPoints> paths = new ArrayList<WrapPoints>();
}
