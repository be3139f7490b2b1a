/*
 * Holds Converter items for later iteration. add goes through the internal NodeUtils.add on the
 * backing list, and the class itself offers no way to remove or reorder items.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps values in insertion order. The iterator works on the backing list directly.
 */
final class ExpressionNodeList implements Iterable<Converter> {
    private ArrayList<Converter> items = new ArrayList<>();

    final void add(Converter value) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(this.items, value);
    }

    @Override
    public final Iterator<Converter> iterator() {
        return this.items.iterator();
    }

    final int getCount() {
        return this.items.size();
    }
}
