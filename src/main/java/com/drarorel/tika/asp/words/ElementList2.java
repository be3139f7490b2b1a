package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps values in insertion order. The iterator works on the backing list directly.
 */
final class ElementList2 implements Iterable<ValueSource> {
    private ArrayList<ValueSource> items = new ArrayList<>();

    final void add(ValueSource value) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(this.items, value);
    }

    @Override
    public final Iterator<ValueSource> iterator() {
        return this.items.iterator();
    }

    final int getCount() {
        return this.items.size();
    }
}
