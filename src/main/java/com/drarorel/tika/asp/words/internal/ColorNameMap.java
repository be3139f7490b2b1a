/*
 * Keeps two hash maps in step, so that a name can be turned into its value and a value back into
 * its name.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Names paired with values, looked up from either side: the value of a name, or the name of a
 * value. Names match exactly, as written.
 */
public final class ColorNameMap<V>
{
    /** Adds a pair; a name or value added again replaces its earlier pair on that side. */
    public void put(String name, V value)
    {
        byName.put(name, value);
        // The old pairs are not removed: after put("a", 1) and then put("b", 1),
        // getKeyOrDefault(1) gives "b", but getOrDefault("a") still gives 1.
        byValue.put(value, name);
    }

    /** The value of the name, or defaultValue when the name is not known. */
    public V getOrDefault(String name, V defaultValue)
    {
        // containsKey is checked first, so a name that is mapped to a null value returns null
        // instead of defaultValue.
        return name != null && byName.containsKey(name) ? byName.get(name) : defaultValue;
    }

    /** The name of the value, or defaultName when no name has that value. */
    public String getKeyOrDefault(V value, String defaultName)
    {
        return byValue.containsKey(value) ? byValue.get(value) : defaultName;
    }

    private final HashMap<String, V> byName = new HashMap<String, V>();
    private final HashMap<V, String> byValue = new HashMap<V, String>();
}
