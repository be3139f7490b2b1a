/*
 * Plain mutable pair of ints, read and written through package-private accessors; neither setter
 * checks its value, so any int is stored as given.
 */
package com.drarorel.tika.asp.words;

/**
 * A connection of a connector to a shape: the id of the shape and the index of its connection
 * site. Both start at 0.
 */
final class IndexedEntry
{
    final int getId()
    {
        return id;
    }

    final void setId(int value)
    {
        id = value;
    }

    final int getIndex()
    {
        return index;
    }

    final void setIndex(int value)
    {
        index = value;
    }

    private int id;
    private int index;
}
