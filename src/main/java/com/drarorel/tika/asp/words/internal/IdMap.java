/*
 * Stores string-to-int pairs in a LinkedHashMap, so findKey sees keys in the order they were first
 * put. Every public method that takes a key first runs it through keyOf. keyOf rejects null and,
 * when case is ignored, folds the key to upper case with the root locale, so stored keys are
 * always in that folded form.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Maps string keys, such as names, to int ids. Keys are compared as they are, or ignoring case
 * when the map is created with caseSensitive false.
 * <p>
 * A lookup of a key that is not in the map gives {@link #MISSING} (Integer.MIN_VALUE) instead of
 * throwing; test the result with {@link #isMissing(int)}.
 */
public class IdMap
{
    /**
     * The value get returns for a key that is not in the map.
     */
    public static final int MISSING = Integer.MIN_VALUE;

    private final LinkedHashMap<String, Integer> entries = new LinkedHashMap<String, Integer>();
    private final boolean caseSensitive;

    /**
     * A map that compares keys as they are.
     */
    public IdMap()
    {
        this(true);
    }

    public IdMap(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    /**
     * True when a value is the MISSING marker that get returns for an absent key.
     */
    public static boolean isMissing(int value)
    {
        return value == MISSING;
    }

    private String keyOf(String key)
    {
        // A null key throws here, so get, set, add and containsKey all throw NullPointerException
        // on null rather than report the key absent.
        if (key == null)
        {
            throw new NullPointerException("key");
        }
        // Example: in a map that ignores case, "abc" and "Abc" both become "ABC" and share one
        // entry. The root locale keeps the folding the same whatever the default locale is.
        return this.caseSensitive ? key : key.toUpperCase(Locale.ROOT);
    }

    /**
     * The id stored for the key, or MISSING when the key is absent.
     */
    public int get(String key)
    {
        Integer value = this.entries.get(keyOf(key));
        // A key stored with Integer.MIN_VALUE also reads back as MISSING; containsKey tells the
        // two cases apart.
        return value == null ? MISSING : value.intValue();
    }

    /**
     * Stores the id for the key, replacing any id it had.
     */
    public void set(String key, int value)
    {
        this.entries.put(keyOf(key), value);
    }

    /**
     * Adds a key that is not in the map yet; a key that is already there throws.
     */
    public void add(String key, int value)
    {
        String k = keyOf(key);
        if (this.entries.containsKey(k))
        {
            throw new IllegalArgumentException("An item with the same key has already been added.");
        }
        this.entries.put(k, value);
    }

    /**
     * The first key added with the id (as stored: upper case in a map that ignores case), or null.
     */
    public String findKey(int value)
    {
        for (java.util.Map.Entry<String, Integer> entry : this.entries.entrySet())
        {
            if (entry.getValue().intValue() == value)
                return entry.getKey();
        }
        return null;
    }

    public boolean containsKey(String key)
    {
        return this.entries.containsKey(keyOf(key));
    }

    public int getCount()
    {
        return this.entries.size();
    }
}
