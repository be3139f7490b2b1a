/*
 * A plain value holder read through two getters; nothing here checks the range for null or the
 * index for bounds, so callers must keep those rules themselves.
 */
package com.drarorel.tika.asp.words;

/**
 * Pairs a field range with an index; both are fixed at construction.
 */
final class FieldUpdateRange 
{
    FieldUpdateRange(CursorRange range, int index)
    {
        this.range = range;
        this.index = index;
    }


    final CursorRange getRange()
    {
        return range;
    }


    final int getIndex()
    {
        return index;
    }


    private CursorRange range;
    private int index;
}
