/*
 * Stores entries in a LinkedHashMap keyed by the folded key: lowercased under the root locale when
 * case-insensitive, unchanged otherwise. Each entry keeps the key as first given and a mutable
 * value. Every read and write folds its key the same way, so get, put, containsKey and remove
 * agree. keys, values and iterator copy out in insertion order, while Cursor walks the live
 * entries.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A map from string keys to values that keeps the order in which keys were first added. Keys are
 * compared with their case unless the map is made case-insensitive; a case-insensitive map keeps
 * each key as it was first given.
 */
public class EndMarkerMap<T> implements Iterable<T>
{
    /**
     * A case-sensitive map.
     */
    public EndMarkerMap()
    {
        this(true);
    }

    public EndMarkerMap(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    /**
     * A map holding the entries of source, in its order, under the given case rule. Where the
     * rule folds two keys of source together, the later value wins.
     */
    public EndMarkerMap(EndMarkerMap<T> source, boolean caseSensitive)
    {
        this(caseSensitive);
        // Each key is folded again under the new rule. A case-sensitive source holding "A" then
        // "a", copied case-insensitively, keeps one entry spelled "A" that holds a's value.
        for (Entry<T> entry : source.entries.values())
            put(entry.key, entry.value);
    }

    /**
     * The value of key, or null when the key is absent.
     */
    public T get(String key)
    {
        Entry<T> entry = entries.get(fold(key));
        return entry == null ? null : entry.value;
    }

    /**
     * Sets the value of key, adding the key at the end when it is absent.
     */
    public void put(String key, T value)
    {
        String folded = fold(key);
        Entry<T> entry = entries.get(folded);
        // An existing entry is updated in place, so its position and first spelling stay:
        // put("Key", 1) then put("KEY", 2) leaves "Key" holding 2.
        if (entry == null)
            entries.put(folded, new Entry<T>(key, value));
        else
            entry.value = value;
    }

    public boolean containsKey(String key)
    {
        return entries.containsKey(fold(key));
    }

    /**
     * Removes key; false when it was absent.
     */
    public boolean remove(String key)
    {
        // A removed key that is put again goes to the end.
        return entries.remove(fold(key)) != null;
    }

    public void clear()
    {
        entries.clear();
    }

    public int getCount()
    {
        return entries.size();
    }

    /**
     * The keys in order, as they were first given.
     */
    public List<String> keys()
    {
        // A new list on every call, so changing it leaves the map alone.
        List<String> keys = new ArrayList<String>(entries.size());
        for (Entry<T> entry : entries.values())
            keys.add(entry.key);
        return keys;
    }

    /**
     * The values in the order of their keys.
     */
    public List<T> values()
    {
        List<T> values = new ArrayList<T>(entries.size());
        for (Entry<T> entry : entries.values())
            values.add(entry.value);
        return values;
    }

    @Override
    public Iterator<T> iterator()
    {
        // Iterates a snapshot, so the map may be changed during the loop.
        return values().iterator();
    }

    /**
     * A cursor over the entries in order; it starts before the first one.
     */
    public Cursor cursor()
    {
        // Unlike iterator, the cursor walks the live map; changing the map mid-walk makes the next
        // moveNext throw ConcurrentModificationException.
        return new Cursor(entries.values().iterator());
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    private String fold(String key)
    {
        // A null key stays null in either mode, and the LinkedHashMap accepts it as a key.
        return caseSensitive || key == null ? key : key.toLowerCase(Locale.ROOT);
    }

    /**
     * Walks the entries of a map: moveNext steps to the next entry, key and value read it.
     */
    public static final class Cursor
    {
        private Cursor(Iterator<? extends Entry<?>> iterator)
        {
            this.iterator = iterator;
        }

        /**
         * Steps to the next entry; false when there is none.
         */
        public boolean moveNext()
        {
            if (!iterator.hasNext())
            {
                // With current cleared, key and value throw NullPointerException after the walk
                // ends, just as they do before the first moveNext.
                current = null;
                return false;
            }
            current = iterator.next();
            return true;
        }

        public String key()
        {
            return current.key;
        }

        public Object value()
        {
            return current.value;
        }

        private final Iterator<? extends Entry<?>> iterator;
        private Entry<?> current;
    }

    private static final class Entry<T>
    {
        Entry(String key, T value)
        {
            this.key = key;
            this.value = value;
        }

        final String key;
        /**
         * Mutable so put can change a value without moving the entry.
         */
        T value;
    }

    private final boolean caseSensitive;
    private final Map<String, Entry<T>> entries = new LinkedHashMap<String, Entry<T>>();
}
