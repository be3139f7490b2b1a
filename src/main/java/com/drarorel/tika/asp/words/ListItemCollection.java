/*
 * Keeps paragraphs in a list with index access. As with ArrayList, get fails for an index outside
 * 0 to getCount() minus 1.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * A collection of paragraphs.
 */
final class ListItemCollection
{
    final void add(Paragraph paragraph)
    {
        NodeUtils.addItem(paragraphs, (Object) paragraph);
    }

    final void clear()
    {
        paragraphs.clear();
    }

    final int getCount()
    {
        return paragraphs.size();
    }

    public final Paragraph get(int idx)
    {
        return paragraphs.get(idx);
    }

    /**
     * The paragraphs of this collection.
     */
    private ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
}
