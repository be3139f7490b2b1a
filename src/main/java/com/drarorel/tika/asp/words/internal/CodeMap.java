/*
 * Adds default-returning lookups and a reverse, value-to-key lookup on top of IntMap.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An int to int map that can also be read backwards, from a value to its key. A backward lookup
 * walks the entries in the order their keys were first added and takes the first match.
 */
public class CodeMap extends IntMap {
    public CodeMap() {
        super();
    }

    /**
     * The value stored for the key, or defaultValue when the key is absent.
     */
    public final int getOrDefault(int key, int defaultValue) {
        int value = get(key);
        return isMissing(value) ? defaultValue : value;
    }

    /**
     * The first key that maps to the value, or MISSING when none does.
     */
    public final int find(int value) {
        // The reverse lookup scans every entry until it finds a match, so each call costs time in
        // proportion to the map's size.
        IntMap.CollectionEnumerator entries = getEnumerator();

        while (entries.moveNext()) {
            if (entries.getValue() == value) {
                return entries.getKey();
            }
        }

        return MISSING;
    }

    /**
     * The first key that maps to the value, or defaultValue when none does.
     */
    public final int getReverseOrDefault(int value, int defaultValue) {
        // Like getOrDefault, this turns a MISSING result into the caller's default.
        int key = find(value);
        return isMissing(key) ? defaultValue : key;
    }
}
