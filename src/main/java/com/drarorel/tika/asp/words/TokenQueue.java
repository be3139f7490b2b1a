/*
 * A first-in, first-out queue of Converter tokens backed by a LinkedList; removeFirst throws on an
 * empty queue, so callers check getCount first.
 */
package com.drarorel.tika.asp.words;

import java.util.LinkedList;

final class TokenQueue {
    private LinkedList<Converter> items = new LinkedList<>();

    final void addLast(Converter token) {
        this.items.addLast(token);
    }

    final Converter removeFirst() {
        return this.items.removeFirst();
    }

    final int getCount() {
        return this.items.size();
    }
}
