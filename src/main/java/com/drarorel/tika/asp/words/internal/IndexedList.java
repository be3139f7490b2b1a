/*
 * Keeps a map from keys to int values in a LinkedHashMap, with get, set, add and remove working on
 * it directly. A lookup of an absent key returns the MISSING sentinel instead of null or an
 * exception. getEnumerator walks the entries in first-insertion order through a cursor-style
 * Enumerator, which must be advanced with moveNext before each read.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps objects to int values, such as indexes or ids. Keys are compared with equals. Entries are
 * enumerated in the order their keys were first added.
 * <p>
 * A lookup of a key that is not in the map gives {@link #MISSING} (Integer.MIN_VALUE) instead of
 * throwing; test the result with {@link #isMissing(int)}.
 */
public class IndexedList<K>
{
    /**
     * The value get returns for a key that is not in the map.
     */
    public static final int MISSING = Integer.MIN_VALUE;

    /**
     * A LinkedHashMap keeps keys in first-insertion order, and set on an existing key keeps the
     * key in its place.
     */
    private final LinkedHashMap<K, Integer> entries = new LinkedHashMap<K, Integer>();

    public IndexedList()
    {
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
    public int get(K key)
    {
        // Stored values are boxed ints and never null, so null here only means the key is absent;
        // a stored Integer.MIN_VALUE also reads as MISSING, so containsKey is the only way to tell
        // the two apart.
        Integer value = this.entries.get(key);
        return value == null ? MISSING : value.intValue();
    }

    /**
     * Stores the value for the key, replacing any value it had.
     */
    public void set(K key, int value)
    {
        this.entries.put(key, value);
    }

    /**
     * Adds a key that is not in the map yet; a key that is already there throws.
     */
    public void add(K key, int value)
    {
        // The check comes before the put, so a duplicate key leaves the stored value unchanged
        // when the exception is thrown.
        if (this.entries.containsKey(key))
        {
            throw new IllegalArgumentException("An item with the same key has already been added.");
        }
        this.entries.put(key, value);
    }

    public boolean containsKey(K key)
    {
        return this.entries.containsKey(key);
    }

    /**
     * Removes the key and reports whether it was there.
     */
    public boolean remove(K key)
    {
        if (!this.entries.containsKey(key))
        {
            return false;
        }
        this.entries.remove(key);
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
     * An enumerator over the entries in insertion order. It starts before the first entry, so
     * moveNext must be called before getKey and getValue.
     */
    public Enumerator<K> getEnumerator()
    {
        // The enumerator wraps the map's own fail-fast iterator, so adding or removing keys while
        // it is in use makes a later moveNext throw.
        return new Enumerator<K>(this.entries.entrySet().iterator());
    }

    public static final class Enumerator<K>
    {
        private final Iterator<Map.Entry<K, Integer>> iterator;
        private Map.Entry<K, Integer> current;

        private Enumerator(Iterator<Map.Entry<K, Integer>> iterator)
        {
            this.iterator = iterator;
        }

        public boolean moveNext()
        {
            if (!this.iterator.hasNext())
            {
                // Clearing current at the end makes getKey and getValue throw NullPointerException
                // once moveNext has returned false, just as they do before the first moveNext.
                this.current = null;
                return false;
            }
            this.current = this.iterator.next();
            return true;
        }

        public K getKey()
        {
            return this.current.getKey();
        }

        public int getValue()
        {
            return this.current.getValue().intValue();
        }
    }
}
