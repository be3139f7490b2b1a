/*
 * Static wrappers that pass put and get straight to the given map, so the map's own rules on null
 * keys, duplicates and missing keys apply.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

/**
 * Map helpers for the lookup tables of the engine.
 */
public final class MapUtil {
    private MapUtil() {
    }

    public static <K, V> void put(Map<K, V> map, K key, V value) {
        map.put(key, value);
    }

    /** The value for the key, or null. */
    public static <K, V> V get(Map<K, V> map, K key) {
        return map.get(key);
    }
}
