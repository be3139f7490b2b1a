package com.drarorel.tika.asp.words;

/**
 * Pairs a field range with an index; both are fixed at construction.
 */
final class FieldUpdateRange 
{
    FieldUpdateRange(NodeRange3 range, int index)
    {
        this.range = range;
        this.index = index;
    }


    final NodeRange3 getRange()
    {
        return range;
    }


    final int getIndex()
    {
        return index;
    }


    private NodeRange3 range;
    private int index;
}
