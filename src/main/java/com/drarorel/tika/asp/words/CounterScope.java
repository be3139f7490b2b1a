/*
 * Keeps one SelectorPathStack per counter name in an OrderedMap, plus a nesting depth. enterScope
 * duplicates the top of every known stack and exitScope pops each one, so the two calls have to be
 * made in pairs. Counters are created lazily at the current depth when a name is first used.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

final class CounterScope {
    private OrderedMap<SelectorPathStack> counters = new OrderedMap<SelectorPathStack>();
    private int depth;

    final void reset(String name, int value) {
        SelectorPathStack counter = getOrCreate(name);
        counter.pushIndex(value);
    }

    final void increment(String name, int value) {
        SelectorPathStack counter = getOrCreate(name);
        counter.setLevel(value);
    }

    final int getValue(String name) {
        SelectorPathStack counter = getOrCreate(name);
        return counter.getIndex();
    }

    final int[] getValues(String name) {
        SelectorPathStack counter = getOrCreate(name);
        return counter.getIndices();
    }

    final void enterScope() {
        depth++;
        for (SelectorPathStack counter : counters.values())
            counter.duplicateTop();
    }

    final void exitScope() {
        for (SelectorPathStack counter : counters.values())
            counter.popTop();
        depth--;
    }

    /**
     * Even a read through getValue or getValues creates an entry here, so reading an unknown name
     * registers it, and later enterScope and exitScope calls include it.
     */
    private SelectorPathStack getOrCreate(String name) {
        SelectorPathStack counter = counters.get(name);
        if (counter == null) {
            counter = new SelectorPathStack(depth);
            counters.set(name, counter);
        }
        return counter;
    }
}
