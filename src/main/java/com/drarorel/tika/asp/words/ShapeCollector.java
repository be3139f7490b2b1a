/*
 * Buckets shapes by z-order key and flattens them back into one list, bucket by bucket in the key
 * order IntKeyMap reports, keeping insertion order within a bucket.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.IntKeyMap;

final class ShapeCollector {
    private IntKeyMap<ArrayList<DmlShape>> shapeLists =
        		new IntKeyMap<ArrayList<DmlShape>>();

    public final void addShape(DmlShape shape, int zOrder)
    {
        if (!shapeLists.containsKey(zOrder))
        {
        	shapeLists.put(zOrder, new ArrayList<DmlShape>());
        }
        
        NodeUtils.addItem(shapeLists.get(zOrder), shape);
    }

    public final Iterable<DmlShape> getShapes()
    {
        // A new list is built on each call, so callers may change it without changing the buckets.
        ArrayList<DmlShape> shapes = new ArrayList<DmlShape>();

        for (int i = 0; i < this.shapeLists.getCount(); i++)
        {
            int zOrder = this.shapeLists.getKeyAt(i);
            
            for(DmlShape shape : this.shapeLists.get(zOrder))
            {
            	NodeUtils.addItem(shapes, shape);
            }
        }

        return shapes;
    }
}
