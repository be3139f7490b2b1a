package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps int keys to int values. Entries are enumerated in the order their keys were first added.
 * <p>
 * A lookup of a key that is not in the map gives {@link #MISSING} (Integer.MIN_VALUE) instead of
 * throwing; test the result with {@link #isMissing(int)}. MISSING therefore cannot be told apart
 * from a stored value of Integer.MIN_VALUE.
 */
public class IntMap
{
    /**
     * The value get returns for a key that is not in the map.
     */
    public static final int MISSING = Integer.MIN_VALUE;

    private final LinkedHashMap<Integer, Integer> entries;

    public IntMap()
    {
        this.entries = new LinkedHashMap<Integer, Integer>();
    }

    public IntMap(int capacity)
    {
        this.entries = new LinkedHashMap<Integer, Integer>(Math.max(capacity, 0));
    }

    /**
     * True when a value is the MISSING marker that get returns for an absent key.
     */
    public static boolean isMissing(int value)
    {
        return value == MISSING;
    }

    /**
     * The value stored for the key, or MISSING when the key is absent.
     */
    public int get(int key)
    {
        Integer value = this.entries.get(key);
        return value == null ? MISSING : value.intValue();
    }

    /**
     * Stores the value for the key, replacing any value it had.
     */
    public void set(int key, int value)
    {
        this.entries.put(key, value);
    }

    public void put(int key, int value)
    {
        set(key, value);
    }

    /**
     * Adds a key that is not in the map yet; a key that is already there throws.
     */
    public void add(int key, int value)
    {
        if (this.entries.containsKey(key))
        {
            throw new IllegalArgumentException("An item with the same key has already been added.");
        }
        this.entries.put(key, value);
    }

    public boolean containsKey(int key)
    {
        return this.entries.containsKey(key);
    }

    /**
     * True when some key maps to the value. This walks every entry.
     */
    public boolean containsValue(int value)
    {
        return this.entries.containsValue(value);
    }

    /**
     * Removes the key and reports whether it was there.
     */
    public boolean remove(int key)
    {
        return this.entries.remove(key) != null;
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
     * An enumerator over the entries in insertion order. It starts before the first entry, so
     * moveNext must be called before getKey and getValue.
     */
    public CollectionEnumerator getEnumerator()
    {
        return new CollectionEnumerator(this.entries.entrySet().iterator());
    }

    public static final class CollectionEnumerator
    {
        private final Iterator<Map.Entry<Integer, Integer>> iterator;
        private Map.Entry<Integer, Integer> current;

        private CollectionEnumerator(Iterator<Map.Entry<Integer, Integer>> iterator)
        {
            this.iterator = iterator;
        }

        public boolean moveNext()
        {
            if (!this.iterator.hasNext())
            {
                this.current = null;
                return false;
            }
            this.current = this.iterator.next();
            return true;
        }

        public int getKey()
        {
            return this.current.getKey().intValue();
        }

        public int getValue()
        {
            return this.current.getValue().intValue();
        }
    }
}
