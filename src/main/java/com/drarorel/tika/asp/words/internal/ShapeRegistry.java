/*
 * Wraps a HashMap, so lookups rely on ByteKey's equals and hashCode. Entries are never removed,
 * and a null value stored for a key reads back the same as no entry.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Maps byte content, through its ByteKey, to a value, so content met again finds what was stored
 * for its first occurrence.
 */
public final class ShapeRegistry<T> {
    private final HashMap<ByteKey, T> entries = new HashMap<ByteKey, T>();

    /**
     * The value stored for the content, or null when there is none.
     */
    public T get(ByteKey key) {
        return entries.get(key);
    }

    /**
     * Stores the value for the content, replacing any value stored before.
     */
    public void put(ByteKey key, T value) {
        entries.put(key, value);
    }
}
