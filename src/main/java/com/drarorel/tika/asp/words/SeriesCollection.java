/*
 * Keeps item collections in a HashMap keyed by their id, stored and read through NodeUtils, and
 * iterates over the map's values, so iteration order is the map's, not insertion order.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Iterator;

final class SeriesCollection extends BaseNode implements Cloneable, Iterable<ItemCollection>
{
    final SeriesCollection copy()
    {
        SeriesCollection seriesCollection;
        (seriesCollection = (SeriesCollection) this.memberwiseClone())
                .itemsById = new HashMap();
        Iterator<ItemCollection> iterator = this.itemsById.values().iterator();
        while (iterator.hasNext())
        {
            seriesCollection.add(iterator.next().copy());
        }
        // Extensions are set on the copy from the original.
        seriesCollection.setExtensions(this.getExtensions());
        return seriesCollection;
    }

    @Override
    public final Iterator<ItemCollection> iterator()
    {
        return this.itemsById.values().iterator();
    }

    final void add(ItemCollection itemCollection)
    {
        NodeUtils.store(this.itemsById, (Object) Integer.valueOf(itemCollection.getId()), (Object) itemCollection);
    }

    final ItemCollection getById(int i)
    {
        return NodeUtils.lookup(this.itemsById, (Object) Integer.valueOf(i));
    }

    private HashMap<Integer, ItemCollection> itemsById = new HashMap();

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException clone)
        {
            throw new IllegalStateException(clone);
        }
    }
}
