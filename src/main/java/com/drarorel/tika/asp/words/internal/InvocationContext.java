/*
 * Keeps a set of Class objects in a LinkedHashMap keyed by simple name. Lookups by the name an
 * expression writes (findType) are therefore direct, and iteration follows the order of insertion.
 * remove and contains compare the stored Class by identity, not just by name. getTypes and
 * iterator both work on a fresh unmodifiable list, so the set can change while a caller walks an
 * earlier snapshot.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * What template expressions of an Invoker may refer to besides their data sources: the known
 * types, whose static members can be used by simple name (ReportingEngine.getKnownTypes edits this
 * set). Types are kept in the order they were added, one entry per simple name.
 */
public final class InvocationContext implements Iterable<Class<?>>
{
    /**
     * Adds a type; a type already present is left alone, and a type with the simple name of
     * another known type replaces it.
     */
    public void add(Class<?> type)
    {
        if (type == null)
            throw new NullPointerException("type");
        // Putting under an existing key keeps that key's place in LinkedHashMap order, so a
        // replacing type takes the old type's position. All anonymous classes have the empty
        // simple name, so they share one entry.
        types.put(type.getSimpleName(), type);
    }

    public boolean remove(Class<?> type)
    {
        if (type == null)
            throw new NullPointerException("type");
        Class<?> present = types.get(type.getSimpleName());
        // This is an identity check: a different class that only shares the simple name, such as a
        // second class named Util in another package, is left in place and false is returned.
        if (present != type)
            return false;
        types.remove(type.getSimpleName());
        return true;
    }

    public void clear()
    {
        types.clear();
    }

    public int getCount()
    {
        return types.size();
    }

    public boolean contains(Class<?> type)
    {
        return type != null && types.get(type.getSimpleName()) == type;
    }

    /**
     * The known type with the simple name, or null.
     */
    public Class<?> findType(String simpleName)
    {
        return types.get(simpleName);
    }

    /**
     * A snapshot of the known types.
     */
    public List<Class<?>> getTypes()
    {
        return Collections.unmodifiableList(new ArrayList<Class<?>>(types.values()));
    }

    @Override
    public Iterator<Class<?>> iterator()
    {
        // Because this iterates a snapshot, adding or removing types mid-loop does not disturb the
        // loop. The iterator's remove is unsupported because the list is unmodifiable.
        return getTypes().iterator();
    }

    private final LinkedHashMap<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
}
