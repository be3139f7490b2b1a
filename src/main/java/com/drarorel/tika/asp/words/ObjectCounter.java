/*
 * Tallies how often each object is registered, using an insertion-ordered hash map from object to
 * count. Callers can ask whether an object was seen and how many times, and walk the distinct
 * objects in first-seen order; reset empties the tally so the counter can be reused.
 */
package com.drarorel.tika.asp.words;

import java.util.LinkedHashMap;

/**
 * Counts how many times each object was registered, keeping the objects in the order they were
 * first registered. Objects are compared with equals, so equal names count together.
 */
final class ObjectCounter
{
    /** Forgets every registered object. */
    final void reset()
    {
        counts.clear();
    }

    /** Registers the object once more. */
    final void increment(Object obj)
    {
        Integer count = counts.get(obj);
        // A missing key reads as null and starts at 1. A repeated object only updates its existing
        // entry, which a LinkedHashMap leaves in its original insertion slot, so getObjects keeps
        // first-registration order.
        counts.put(obj, count == null ? 1 : count + 1);
    }

    /** True when the object was registered at least once since the last reset. */
    final boolean contains(Object obj)
    {
        return counts.containsKey(obj);
    }

    /** The number of times the object was registered; 0 when it never was. */
    final int getCount(Object obj)
    {
        Integer count = counts.get(obj);
        return count == null ? 0 : count;
    }

    /** The registered objects, each once, in the order they were first registered. */
    final Iterable<Object> getObjects()
    {
        return counts.keySet();
    }

    private final LinkedHashMap<Object, Integer> counts = new LinkedHashMap<Object, Integer>();
}
