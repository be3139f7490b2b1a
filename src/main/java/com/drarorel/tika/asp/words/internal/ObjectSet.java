/*
 * Set backed by a HashMap whose keys are the members and whose values are a placeholder false.
 * Membership, add, remove and the count all go through the map's keys, and iteration walks its key
 * set in no fixed order. add and remove return whether the set changed.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Iterator;

public final class ObjectSet<T> implements ItemCollection<T>
{
    private HashMap<T, Boolean> items;
    
    public ObjectSet()
    {
        this.items = new HashMap<T, Boolean>();
    }
    
    public ObjectSet(final int capacity)
    {
        this.items = new HashMap<T, Boolean>(capacity);
    }
    
    public ObjectSet(final Iterable<T> collection)
    {
        this.items = new HashMap<T, Boolean>();
        // Duplicates in the source collection are kept once; later copies are ignored.
        for (final T item : collection)
        {
            this.add(item);
        }
    }
    
    @Override
    public final boolean add(final T item)
    {
        if (this.items.containsKey(item))
        {
            return false;
        }
        NodeUtils.putValue(this.items, item, false);
        return true;
    }
    
    public final void clear()
    {
        this.items.clear();
    }
    
    @Override
    public final boolean contains(final T item)
    {
        return this.items.containsKey(item);
    }
    
    public final boolean remove(final T item)
    {
        if (!this.items.containsKey(item))
        {
            return false;
        }
        NodeUtils.removeKey(this.items, item);
        return true;
    }
    
    @Override
    public final Iterator<T> iterator()
    {
        // The iterator walks the map's live key set, so changing the set during iteration makes
        // the HashMap iterator throw ConcurrentModificationException.
        return this.items.keySet().iterator();
    }
    
    public final int getCount()
    {
        return this.items.size();
    }
}
