/*
 * Keeps the ordered list of revision author names for a binary document: getOrAddIndex hands out
 * each name's position in the list, and write serialises that same list through
 * StringListRecord.writeList, so every index handed out earlier points at the matching written
 * entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

/**
 * The revision author table of a binary document being written (the names of the authors of
 * revisions and comments, which revision properties refer to by index). As in the table an RTF
 * writer builds, "Unknown" takes index 0, and each other name gets the next index the first time it
 * is asked for.
 */
final class AuthorTable
{
    AuthorTable()
    {
        NodeUtils.addItem(authors, "Unknown");
    }

    /**
     * The index of the author, adding the name at the end when it is not in the table yet. A null
     * name is taken as "Unknown".
     */
    final int getOrAddIndex(String author)
    {
        if (author == null)
            author = "Unknown";

        int index = authors.indexOf(author);
        if (index != -1)
            return index;

        NodeUtils.addItem(authors, author);
        // With the table [Unknown, Ann], asking for Bob appends it and returns size 3 minus 1,
        // which is 2; asking for Ann again finds index 1 through indexOf's equals match, so no
        // name is stored twice.
        return authors.size() - 1;
    }

    /**
     * Writes the table as a string table of 16-bit-length strings with no extra data per entry, and
     * returns the number of bytes written.
     */
    final int write(LittleEndianWriter writer) throws Exception
    {
        return StringListRecord.writeList(writer, authors);
    }

    private final ArrayList<String> authors = new ArrayList<String>();
}
