/*
 * Wraps an ArrayList of RectF and offers count, get and set by index, and appending. Index checks
 * are those of ArrayList, so an index outside 0 to count minus one throws
 * IndexOutOfBoundsException. The list holds the RectF references it is given.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered list of rectangles, such as the regions a paragraph or a table cell is drawn in.
 */
public final class RectFList
{
    public RectFList()
    {
        items = new ArrayList<RectF>();
    }

    public RectFList(RectF[] rects)
    {
        items = new ArrayList<RectF>(rects.length);
        // The array's order is kept, and a null array throws on rects.length.
        Collections.addAll(items, rects);
    }

    public final int getCount()
    {
        return items.size();
    }

    public final RectF get(int index)
    {
        return items.get(index);
    }

    public final void set(int index, RectF rect)
    {
        items.set(index, rect);
    }

    public final void add(RectF rect)
    {
        items.add(rect);
    }

    /**
     * Appends the rectangles of the other list, in their order.
     */
    public final void addAll(RectFList other)
    {
        // The other list's rectangles are shared, not copied, and the other list itself is left
        // unchanged.
        items.addAll(other.items);
    }

    private final ArrayList<RectF> items;
}
