/*
 * Holds a list of wrap paths and combines them through PolygonClipper: addMerged folds a new path
 * together with every held path it unions with, and intersectWith clips each held path against a
 * given path. setClosedAll and transformAll apply an orientation flag or a Transform to each held
 * path in place, and a union counts as successful only when it yields exactly one path.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Transform;

final class WrapPolygon 
{
	private ArrayList<WrapPoints> items;

	WrapPolygon(WrapPoints path)
	{
		this();
		NodeUtils.add(items, path);
	}
	
	WrapPolygon(WrapPoints path1, WrapPoints path2)
	{	
		this();
		NodeUtils.add(items, path1);
		NodeUtils.add(items, path2);
	}
	
	WrapPolygon(WrapPolygon p)
	{	
		this();
		NodeUtils.addAll(items, p.items);
	}
	
	WrapPolygon()
	{	
		items = new ArrayList<WrapPoints>();
	}
	
	final void addMerged(WrapPoints path)
	{
		boolean unioned = false;
		// Each held path is tried against the current path; on a one-path union both are removed
		// and the union becomes the path tried against the rest, so one call can merge several
		// held paths into one, and with no union the path is appended unchanged.
		ArrayList<WrapPoints> polygons = NodeUtils.copyOf(items);
        for (int j =0;j<polygons.size();j++)
		{
			WrapPoints polygon = polygons.get(j);
			WrapPolygon polyResult = PolygonClipper.union(polygon, path);
			if (polyResult.items.size() == 1)
			{
				unioned = true;
				items.remove(polygon);
				items.remove(path);
				path = polyResult.getPath(0);
				NodeUtils.add(items, path);
			}
		}
        if (unioned == false)
            NodeUtils.add(items, path);
	}
	
	final void addAllMerged(WrapPolygon p)
	{
        for (WrapPoints path : p.items)
            this.addMerged(path);
	}
	
	final void add(WrapPoints path)
	{
		NodeUtils.add(items, path);
	}
	
	final void setClosedAll(boolean value)
	{
        for (int i = 0; i < items.size(); i++)
            items.get(i).setOrientation(value);
	}
	
	final void transformAll(Transform t)
	{
        for (WrapPoints path : items)
            path.transform(t);
	}
	
	final ArrayList<WrapPoints> getPaths()
	{
		return NodeUtils.copyOf(items);
	}
	
	final void intersectWith(WrapPoints path)
	{
        ArrayList<WrapPoints> polys = new ArrayList<WrapPoints>(items.size());
        for (int i = 0; i < items.size(); i++)
        {
            // Clip all polygons agains path
        	WrapPoints result = PolygonClipper.intersect(path, this.getPath(i));
            // Paths whose intersection is empty are dropped, so the count can shrink.
            if (result.size() != 0)
                NodeUtils.add(polys, result);
        }
        items.clear();
        NodeUtils.addAll(items, polys);
	}
	
	final int getCount()
	{
		return items.size();
	}
	
	final WrapPoints getPath(int index)
	{
        if (index >= 0 && index < items.size())
            return items.get(index);
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
	}
}
