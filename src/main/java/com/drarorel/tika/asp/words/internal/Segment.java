/*
 * Holds one segment as a fixed pair: the element list it was built from and its packed size. Both
 * are set at construction and returned unchanged by the getters.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A run of consecutive elements a LayoutStrategy put together (a line or a column), with the
 * packed width/height they take together along the segment.
 */
public final class Segment
{
    public Segment(ArrayList<LayoutElement> elements, long size)
    {
        // The list is stored as passed, not copied, so later changes made by the caller show
        // through getElements().
        this.elements = elements;
        this.size = size;
    }

    public final ArrayList<LayoutElement> getElements()
    {
        return elements;
    }

    public final long getSize()
    {
        return size;
    }

    private final ArrayList<LayoutElement> elements;
    private final long size;
}
