/*
 * Keeps two parallel ArrayLists, the keys in sorted order and the values at the same indexes, and
 * finds keys by binary search. Lookups therefore take logarithmic time, while inserts and removals
 * shift the tail of both lists. Every insert goes through find, which returns either the index of
 * a match or the complement of the insertion point, so both lists stay sorted and aligned. The
 * comparison rule is fixed at construction, so one map never mixes case rules.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A map from string keys to values that keeps its entries sorted by key, so entries can also be
 * read by position. Keys are compared ordinally, with their case unless the map is made
 * case-insensitive; a case-insensitive map keeps each key as it was first given.
 */
public class OrderedMap<V> implements Iterable<Map.Entry<String, V>>
{
    /**
     * A case-sensitive map.
     */
    public OrderedMap()
    {
        this(true);
    }

    public OrderedMap(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public int getCount()
    {
        return keys.size();
    }

    public int size()
    {
        return keys.size();
    }

    /**
     * The value of key, or null when the key is absent.
     */
    public V get(String key)
    {
        // A stored null value and an absent key both give null; containsKey tells them apart.
        int index = indexOfKey(key);
        return index >= 0 ? values.get(index) : null;
    }

    /**
     * The value of key, or defaultValue when the key is absent.
     */
    public V getOrDefault(String key, V defaultValue)
    {
        int index = indexOfKey(key);
        return index >= 0 ? values.get(index) : defaultValue;
    }

    /**
     * Sets the value of key, adding the key at its sorted place when it is absent.
     */
    public void put(String key, V value)
    {
        // A case-insensitive map overwrites the value but keeps the stored key: put('Key')
        // followed by put('KEY') leaves 'Key'.
        int index = find(key);
        if (index >= 0)
        {
            values.set(index, value);
        }
        else
        {
            // ~index turns the negative result back into the insertion point (-3 becomes 2), which
            // keeps the keys sorted.
            keys.add(~index, key);
            values.add(~index, value);
        }
    }

    /**
     * Same as put.
     */
    public void set(String key, V value)
    {
        put(key, value);
    }

    /**
     * Adds a new key. A key that is already present throws, and the map is left unchanged.
     */
    public void add(String key, V value)
    {
        int index = find(key);
        // The check comes before any insert, so a duplicate leaves both lists untouched.
        if (index >= 0)
            throw new IllegalArgumentException("An item with the same key has already been added: " + key);

        keys.add(~index, key);
        values.add(~index, value);
    }

    /**
     * Puts every entry of source into this map.
     */
    public void putAll(OrderedMap<V> source)
    {
        // Entries are put one by one and placed by this map's comparison, so a case-insensitive
        // target merges source keys that differ only by case.
        for (int i = 0; i < source.getCount(); i++)
            put(source.getKeyAt(i), source.getValueAt(i));
    }

    public boolean containsKey(String key)
    {
        return indexOfKey(key) >= 0;
    }

    /**
     * The position of key, or -1 when it is absent.
     */
    public int indexOfKey(String key)
    {
        int index = find(key);
        // Every negative find result collapses to -1, hiding the insertion point.
        return index >= 0 ? index : -1;
    }

    /**
     * Removes key; false when it was absent.
     */
    public boolean remove(String key)
    {
        int index = indexOfKey(key);
        if (index < 0)
            return false;

        removeAt(index);
        return true;
    }

    /**
     * Same as remove.
     */
    public boolean removeKey(String key)
    {
        return remove(key);
    }

    public void removeAt(int index)
    {
        // Both lists lose the same index so keys and values stay aligned; an out-of-range index
        // throws from the first remove, before anything changes.
        keys.remove(index);
        values.remove(index);
    }

    public void clear()
    {
        keys.clear();
        values.clear();
    }

    public String getKeyAt(int index)
    {
        return keys.get(index);
    }

    public V getValueAt(int index)
    {
        return values.get(index);
    }

    /**
     * Same as getValueAt.
     */
    public V getByIndex(int index)
    {
        return values.get(index);
    }

    /**
     * The keys in sorted order. The list is a copy.
     */
    public List<String> keys()
    {
        // A copy, so changing the returned list leaves the map as it is.
        return new ArrayList<String>(keys);
    }

    public List<String> getKeys()
    {
        return keys();
    }

    /**
     * The values in the order of their keys. The list is a copy.
     */
    public List<V> values()
    {
        return new ArrayList<V>(values);
    }

    public List<V> getValues()
    {
        return values();
    }

    /**
     * The entries in key order. Removing through the iterator removes the entry from the map.
     */
    @Override
    public Iterator<Map.Entry<String, V>> iterator()
    {
        return new Iterator<Map.Entry<String, V>>()
        {
            private int next = 0;
            private boolean canRemove = false;

            @Override
            public boolean hasNext()
            {
                return next < keys.size();
            }

            @Override
            public Map.Entry<String, V> next()
            {
                if (next >= keys.size())
                    throw new NoSuchElementException();

                canRemove = true;
                int index = next++;
                // Entries are snapshots and setValue on them throws, so values change only through
                // the map's own methods.
                return new AbstractMap.SimpleImmutableEntry<String, V>(keys.get(index), values.get(index));
            }

            @Override
            public void remove()
            {
                if (!canRemove)
                    throw new IllegalStateException();

                canRemove = false;
                // Stepping next back removes the entry just returned and leaves the following
                // entry next in line; canRemove allows one removal per call to next.
                removeAt(--next);
            }
        };
    }

    /**
     * Binary search for key: its position when present, otherwise the complement of the position
     * where it would be inserted.
     */
    private int find(String key)
    {
        // A null key is refused by every lookup and insert, before compare could fail on it.
        if (key == null)
            throw new NullPointerException("key");

        int low = 0;
        int high = keys.size() - 1;
        while (low <= high)
        {
            // The unsigned shift halves the sum without it overflowing into a negative index.
            int mid = (low + high) >>> 1;
            int cmp = compare(keys.get(mid), key);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid;
        }

        // ~low is negative even when low is 0 (it gives -1), so callers tell absent from present
        // by the sign; searching ['a','c'] for 'b' ends with low 1 and returns -2.
        return ~low;
    }

    private int compare(String a, String b)
    {
        // compareTo orders by UTF-16 code units; compareToIgnoreCase folds case per character
        // first, so 'a' and 'A' compare equal there.
        return caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
    }

    private final boolean caseSensitive;
    private final ArrayList<String> keys = new ArrayList<String>();
    private final ArrayList<V> values = new ArrayList<V>();
}
