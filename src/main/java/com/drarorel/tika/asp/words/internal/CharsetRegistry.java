/*
 * Keeps a static, ordered list of providers; each lookup asks them in registration order and
 * returns the first non-null answer.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class CharsetRegistry
{
    protected CharsetRegistry()
    {
    }

    /**
     * Synchronized on the class; providers registered later are consulted after earlier ones.
     */
    public static synchronized void register(CharsetRegistry provider)
    {
        providers.add(provider);
    }

    public static Encodings forId(int id)
    {
        for (CharsetRegistry provider : providers)
        {
            Encodings entry = provider.getEntry(id);

            if (entry != null)
                return entry;
        }

        return null;
    }

    public static int idOf(String name)
    {
        for (CharsetRegistry provider : providers)
        {
            Integer id = provider.getIdByName(name);
            if (id != null)
                return id;
        }

        // Gives -1 when no provider knows the name, where forId gives null in the same case.
        return -1;
    }

    public abstract Encodings getEntry(int id);
    public abstract Integer getIdByName(String name);

    private final static List<CharsetRegistry> providers = new ArrayList<>(3);
}
