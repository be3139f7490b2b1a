/*
 * Numbers every charset the running JVM offers and answers lookups both ways: from id to display
 * name, and from name to id ignoring case.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class AvailableCharsetProvider extends CharsetProviderBase
{
    AvailableCharsetProvider()
    {
        // Ids start at 65536, above the largest fixed code page, 57011, and follow the sorted
        // order of Charset.availableCharsets().
        int id = 0x10000;

        for (Charset charset : Charset.availableCharsets().values())
        {
            String name = charset.displayName();

            idToName.put(id, name);
            nameToId.put(name, id);

            id++;
        }
    }

    @Override
    public final Encodings getEntry(int id)
    {
        // Unknown ids give null, and each known id gets a new entry that uses the one-name
        // descriptor defaults.
        return idToName.containsKey(id) ? new SimpleCharsetEntry(
            new CharsetDescriptor(id, idToName.get(id))) : null;
    }

    @Override
    public final Integer getIdByName(String name)
    {
        return nameToId.get(name);
    }

    @Override
    protected final Map<Integer, Encodings> createEntryMap()
    {
        return Collections.emptyMap();
    }

    private final Map<Integer, String> idToName = new HashMap<>();
    private final Map<String, Integer> nameToId = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
}
