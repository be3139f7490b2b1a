/*
 * Maps qualified names to schema items in a LinkedHashMap, so values and names both iterate in the
 * order of first insertion.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schema items by qualified name, in the order they were added (the attribute uses of a complex
 * type or attribute group).
 */
public final class SchemaObjectTable
{
    public final boolean contains(QualifiedName name)
    {
        return items.containsKey(name);
    }

    /**
     * The item under the name, or null.
     */
    public final SchemaObject get(QualifiedName name)
    {
        return items.get(name);
    }

    public final void add(QualifiedName name, SchemaObject item)
    {
        // When the name is already present, its item is replaced but the entry keeps its original
        // position.
        items.put(name, item);
    }

    public final void remove(QualifiedName name)
    {
        items.remove(name);
    }

    public final int getCount()
    {
        return items.size();
    }

    /**
     * values and names return live views, so removing through them changes the table, and adding
     * to the table while iterating a view throws ConcurrentModificationException.
     */
    public final Collection<SchemaObject> values()
    {
        return items.values();
    }

    public final Collection<QualifiedName> names()
    {
        return items.keySet();
    }

    private final Map<QualifiedName, SchemaObject> items = new LinkedHashMap<QualifiedName, SchemaObject>();
}
