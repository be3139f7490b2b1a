package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The namespace declarations (prefix to URI) in scope at a point of an XML document, collected
 * while a fragment is read out as text so that the fragment can later be parsed again on its own.
 */
public final class NamespaceHolder
{
    /**
     * A holder that starts with the given declarations; null starts empty.
     */
    public NamespaceHolder(Map<String, String> declarations)
    {
        this.map = declarations == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(declarations);
    }

    /**
     * Records that prefix stands for uri; a later declaration of the same prefix wins.
     */
    public void declare(String prefix, String uri)
    {
        map.put(prefix, uri);
    }

    /**
     * The declarations collected, prefix to URI, in the order they were first made.
     */
    public Map<String, String> getMap()
    {
        return map;
    }

    private final Map<String, String> map;
}
