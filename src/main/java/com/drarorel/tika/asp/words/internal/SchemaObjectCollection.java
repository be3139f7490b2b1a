/*
 * Wraps an ArrayList of schema items, appending them in call order and iterating in that same
 * order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Schema items in document order, as a schema declares them (the attributes and attribute group
 * references of a complex type, for example).
 */
public final class SchemaObjectCollection implements Iterable<SchemaObject>
{
    public final void add(SchemaObject item)
    {
        // Nulls and duplicates are stored as given.
        items.add(item);
    }

    public final SchemaObject get(int index)
    {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return items.get(index);
    }

    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Iterator<SchemaObject> iterator()
    {
        return items.iterator();
    }

    private final ArrayList<SchemaObject> items = new ArrayList<SchemaObject>();
}
