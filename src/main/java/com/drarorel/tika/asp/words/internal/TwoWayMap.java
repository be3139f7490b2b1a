/*
 * Keeps two HashMaps in step, one from keys to values and one back, so each lookup is a single
 * hash lookup.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Pairs of keys and values that can be looked up from either side.
 */
public final class TwoWayMap<T>
{
    private final HashMap<T, T> byKey = new HashMap<T, T>();
    private final HashMap<T, T> byValue = new HashMap<T, T>();

    /** Adds a pair; a key or value added again replaces its earlier pair on that side. */
    public void add(T key, T value)
    {
        // The two sides are replaced independently: after add(a, b) and then add(a, c), the key a
        // gives c, yet the value b still gives back a.
        byKey.put(key, value);
        byValue.put(value, key);
    }

    /** The value paired with the key, or defaultValue when the key has no pair. */
    public T getValueOrDefault(T key, T defaultValue)
    {
        // containsKey is checked instead of testing for null, so a pair stored with a null value
        // returns null, not the default.
        return byKey.containsKey(key) ? byKey.get(key) : defaultValue;
    }

    /** The key paired with the value, or defaultValue when the value has no pair. */
    public T getKeyOrDefault(T value, T defaultValue)
    {
        return byValue.containsKey(value) ? byValue.get(value) : defaultValue;
    }
}
