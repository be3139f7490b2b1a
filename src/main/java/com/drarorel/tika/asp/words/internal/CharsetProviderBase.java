package com.drarorel.tika.asp.words.internal;

import java.util.Map;
import java.util.TreeMap;

/**
 * A charset provider over a table of encodings keyed by code page, built on first use. A name is
 * looked up, ignoring case, among each encoding's name, web name, MIME name and alternative name.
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
        getEntries();
        return namesToIds.get(name);
    }

    private synchronized Map<Integer, Encodings> getEntries()
    {
        if (entries == null)
        {
            entries = createEntryMap();
            for (Map.Entry<Integer, Encodings> entry : entries.entrySet())
            {
                CharsetDescriptor descriptor = entry.getValue().descriptor;
                for (String name : new String[] { descriptor.name, descriptor.webName, descriptor.mimeName,
                        descriptor.altName })
                {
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
