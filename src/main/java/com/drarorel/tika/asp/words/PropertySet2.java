package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * The chart properties read for one ODF chart style, stored by property id. Only the ids the
 * style sets are held: a missing id gives null, and the typed views over the set decide what a
 * missing value means.
 */
final class PropertySet2
{
    /**
     * Stores the value under the id; a value read later for the same id replaces it.
     */
    final void add(int id, Object value)
    {
        values.put(id, value);
    }

    final Object getValue(int id)
    {
        return values.get(id);
    }

    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();
}
