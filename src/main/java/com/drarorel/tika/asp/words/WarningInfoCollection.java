/*
 * Gathers warnings as an IWarningCallback. Each warning call passes the info and the backing
 * ArrayList to NodeUtils.addToList. getCount, get, iterator and clear then read or empty that same
 * list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

public class WarningInfoCollection implements IWarningCallback, Iterable<WarningInfo>
{

    public int getCount()
    {
        return items.size();
    }

    public WarningInfo get(int index)
    {
        return items.get(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.util.Iterator<WarningInfo> iterator()
    {
        return items.iterator();
    }

    public void clear()
    {
    	items.clear();
    }

    @Override
    public void warning(WarningInfo info)
    {
        NodeUtils.addToList(items, info);
    }

    private java.util.ArrayList<WarningInfo> items =new java.util.ArrayList<WarningInfo>();
}
