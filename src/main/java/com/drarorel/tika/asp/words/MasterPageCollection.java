/*
 * Keeps master pages in insertion order and looks them up by name.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class MasterPageCollection implements Iterable<MasterPage>
{
    final void add(MasterPage dc)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(masterPages, dc);
    }

    final void clear()
    {
        masterPages.clear();
    }

    @Override
    public final Iterator<MasterPage> iterator()
    {
        return masterPages.iterator();
    }

    /**
     * Linear scan: with duplicate names the first added page wins, and null means no match.
     */
    final MasterPage findByName(String name)
    {
        for (final MasterPage mp : masterPages) 
        {
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(mp.getName(), name)) return mp;
        }
        
        return null;
    }

    private ArrayList<MasterPage> masterPages = new ArrayList<MasterPage>();
}
