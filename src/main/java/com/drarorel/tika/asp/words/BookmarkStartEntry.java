package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Bookmark start: a name that is never null, the index of its end entry (-1 until linked), and a
 * column value.
 */
final class BookmarkStartEntry
{

    BookmarkStartEntry(String name, int nameIndex, int column)
    {
        NodeUtils.checkNotNull((Object) name, "name");
        this.name = name;
        this.nameIndex = nameIndex;
        this.column = column;
    }

    final String getName()
    {
        return name;
    }

    final int getNameIndex()
    {
        return nameIndex;
    }

    final void setNameIndex(int value)
    {
        nameIndex = value;
    }

    final int getColumn()
    {
        return column;
    }

    private String name;
    private int nameIndex;
    private int column;
}
