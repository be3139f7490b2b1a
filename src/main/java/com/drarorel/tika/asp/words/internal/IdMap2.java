/*
 * Keeps int-to-object pairs in a LinkedHashMap, so values and the cursor both walk entries in
 * first-insertion order. Replacing a value with set keeps the id's place in that order. The cursor
 * wraps an iterator over the same map, so the map should not change while a cursor is in use,
 * because the iterator fails fast on such changes.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps int ids to objects. Entries are enumerated in the order their ids were first added.
 * <p>
 * A lookup of an id that is not in the map gives null instead of throwing; test the result with
 * {@link #isMissing(Object)}.
 */
public class IdMap2<V>
{
    private final LinkedHashMap<Integer, V> entries;

    public IdMap2()
    {
        this.entries = new LinkedHashMap<Integer, V>();
    }

    public IdMap2(int capacity)
    {
        // LinkedHashMap rejects a negative initial capacity, so a negative request is raised to 0.
        this.entries = new LinkedHashMap<Integer, V>(Math.max(capacity, 0));
    }

    /**
     * A copy of the map: the same ids and objects (not copies of them), in the same order.
     */
    public IdMap2(IdMap2<V> source)
    {
        // The copy has its own map, so adding or removing ids in one does not affect the other.
        this.entries = new LinkedHashMap<Integer, V>(source.entries);
    }

    /**
     * True when a value is the null that get returns for an absent id.
     */
    public static boolean isMissing(Object value)
    {
        return value == null;
    }

    /**
     * The object stored for the id, or null when the id is absent.
     */
    public V get(int id)
    {
        // An id stored with a null value also reads back as null; containsKey tells it apart from
        // an absent id.
        return this.entries.get(id);
    }

    /**
     * Stores the object for the id, replacing any object it had.
     */
    public void set(int id, V value)
    {
        this.entries.put(id, value);
    }

    public void put(int id, V value)
    {
        set(id, value);
    }

    /**
     * Adds an id that is not in the map yet; an id that is already there throws.
     */
    public void add(int id, V value)
    {
        if (this.entries.containsKey(id))
        {
            throw new IllegalArgumentException("An item with the same key has already been added.");
        }
        this.entries.put(id, value);
    }

    public boolean containsKey(int id)
    {
        return this.entries.containsKey(id);
    }

    /**
     * True when some id maps to an object equal to the value.
     */
    public boolean containsValue(V value)
    {
        return this.entries.containsValue(value);
    }

    /**
     * Removes the id and reports whether it was there.
     */
    public boolean remove(int id)
    {
        // The containsKey test lets the method report an id that was stored with a null value as
        // present, which the return value of remove alone could not show.
        if (!this.entries.containsKey(id))
        {
            return false;
        }
        this.entries.remove(id);
        return true;
    }

    public void clear()
    {
        this.entries.clear();
    }

    public int getCount()
    {
        return this.entries.size();
    }

    /**
     * The stored objects in insertion order. The collection is a live view of the map.
     */
    public Collection<V> values()
    {
        // Removing through this collection also removes the entry from the map.
        return this.entries.values();
    }

    /**
     * A cursor over the entries in insertion order. It starts before the first entry, so moveNext
     * must be called before getKey and getValue.
     */
    public GlyphCursor<V> cursor()
    {
        return new GlyphCursor<V>(this.entries.entrySet().iterator());
    }

    public static final class GlyphCursor<V>
    {
        private final Iterator<Map.Entry<Integer, V>> iterator;
        private Map.Entry<Integer, V> current;

        private GlyphCursor(Iterator<Map.Entry<Integer, V>> iterator)
        {
            this.iterator = iterator;
        }

        public boolean moveNext()
        {
            if (!this.iterator.hasNext())
            {
                // Clearing current makes a later getKey or getValue throw instead of returning the
                // last entry again.
                this.current = null;
                return false;
            }
            this.current = this.iterator.next();
            return true;
        }

        public int getKey()
        {
            // Throws NullPointerException before the first moveNext, or after moveNext has
            // returned false, because current is null then.
            return this.current.getKey().intValue();
        }

        public V getValue()
        {
            return this.current.getValue();
        }
    }
}
