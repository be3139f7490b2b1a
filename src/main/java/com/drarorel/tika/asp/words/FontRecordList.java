/*
 * Keeps the plex entries through ObjectList, passing 2 to the base constructor for the per-entry
 * data size. readEntry builds each NoteFlag from the table reader, and write and insert forward to
 * the base's writeItems and add.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * The footnote or endnote reference plex of the binary format: the character position of each
 * reference mark with its 2-byte NoteFlag (whether the mark is numbered automatically).
 */
final class FontRecordList extends ObjectList<NoteFlag>
{
    FontRecordList()
    {
        super(2);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader table) throws Exception
    {
        return new NoteFlag(table);
    }

    /**
     * Writes the plex and returns the number of bytes written (0 for an empty one).
     */
    final int write(LittleEndianWriter writer) throws Exception
    {
        return writeItems(writer);
    }

    /**
     * Adds the reference at character position cp.
     */
    final void insert(int cp, NoteFlag flag)
    {
        add(cp, flag);
    }
}
