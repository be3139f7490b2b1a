package com.drarorel.tika.asp.words;

/**
 * Pairs a field range with an index; both are fixed at construction.
 */
final class FieldRange2 
{
    FieldRange2(FieldRange range, int index)
    {
        this.range = range;
        this.index = index;
    }


    final FieldRange getRange()
    {
        return range;
    }


    final int getIndex()
    {
        return index;
    }


    private FieldRange range;
    private int index;
}
