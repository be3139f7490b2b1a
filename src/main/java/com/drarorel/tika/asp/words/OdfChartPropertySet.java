/*
 * Keeps chart property values in a map keyed by integer id: add overwrites, getValue reads a value
 * back, and copyFrom lays another set underneath by filling only the ids not yet set here.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * The chart properties read for one ODF chart style, stored by property id. Only the ids the
 * style sets are held: a missing id gives null, and the typed views over the set decide what a
 * missing value means.
 */
final class OdfChartPropertySet
{
    /**
     * Stores the value under the id; a value read later for the same id replaces it.
     */
    final void add(int id, Object value)
    {
        values.put(id, value);
    }

    /**
     * Takes over every id of the source that is not set here, so values already set here win.
     */
    final void copyFrom(OdfChartPropertySet source)
    {
        for (java.util.Map.Entry<Integer, Object> entry : source.values.entrySet())
            values.putIfAbsent(entry.getKey(), entry.getValue());
    }

    final Object getValue(int id)
    {
        return values.get(id);
    }

    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();
}
