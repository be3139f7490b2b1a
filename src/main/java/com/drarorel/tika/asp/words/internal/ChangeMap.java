/*
 * A TreeMap that also hands out its keys or values as new lists in key order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * A map kept sorted by key, in natural order or by the given comparator.
 */
public class ChangeMap<K, V> extends TreeMap<K, V> {
    public ChangeMap() {
        super();
    }

    public ChangeMap(Comparator<? super K> comparator) {
        super(comparator);
    }

    /**
     * The keys in sorted order, as a new list that later changes to the map leave alone.
     */
    public final ArrayList<K> getKeyList() {
        // Example: keys put as 3, 1, 2 come back as [1, 2, 3].
        return new ArrayList<K>(keySet());
    }

    /**
     * The values in the order of their keys, as a new list.
     */
    public final ArrayList<V> getValueList() {
        return new ArrayList<V>(values());
    }
}
