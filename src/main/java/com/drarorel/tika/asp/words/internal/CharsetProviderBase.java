/*
 * Resolves encodings by code page or by name over a map built lazily from createEntryMap; the name
 * index is filled in the same locked step, so both lookups go through getEntries first.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;
import java.util.TreeMap;

/**
 * A charset provider over a table of encodings keyed by code page, built on first use. A name is
 * looked up, ignoring case, among the encodings' names, web names, MIME names and alternative names,
 * in that order of preference.
 */
abstract class CharsetProviderBase extends CharsetRegistry
{
    protected abstract Map<Integer, Encodings> createEntryMap();

    @Override
    public Encodings getEntry(int id)
    {
        return getEntries().get(id);
    }

    @Override
    public Integer getIdByName(String name)
    {
        if (name == null)
            return null;
        // Called only for its side effect: it builds namesToIds on first use, without which this
        // lookup would find nothing.
        getEntries();
        // The map's comparator ignores case, so 'UTF-8' and 'utf-8' give the same id; an unknown
        // name gives null.
        return namesToIds.get(name);
    }

    private synchronized Map<Integer, Encodings> getEntries()
    {
        if (entries == null)
        {
            // createEntryMap runs once, under the lock; its map is kept and returned as is.
            entries = createEntryMap();
            // A name goes to the code page that has it in the highest-ranking place: every
            // encoding's own name first, then the web names, the MIME names and the alternative
            // names; among equals the lowest code page wins.
            Map<Integer, Encodings> byCodePage = new TreeMap<Integer, Encodings>(entries);
            for (int rank = 0; rank < 4; rank++)
            {
                for (Map.Entry<Integer, Encodings> entry : byCodePage.entrySet())
                {
                    CharsetDescriptor descriptor = entry.getValue().descriptor;
                    String name = rank == 0 ? descriptor.name : rank == 1 ? descriptor.webName
                            : rank == 2 ? descriptor.mimeName : descriptor.altName;
                    // containsKey keeps the first claim, so a later rank or a higher code page
                    // never overrides a name already taken.
                    if (name != null && !namesToIds.containsKey(name))
                        namesToIds.put(name, entry.getKey());
                }
            }
        }
        return entries;
    }

    private Map<Integer, Encodings> entries;
    private final Map<String, Integer> namesToIds = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
}
