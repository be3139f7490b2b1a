/*
 * The constructor fills the author list once from the table stream at the place the FIB gives.
 * Every lookup then goes through getName's bounds check, so getAuthorName and getFileName return
 * the same names.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

import java.util.ArrayList;

/**
 * The revision author table of a binary document being read (SttbfRMark): the names of the authors
 * of revisions, which revision properties and style revision data refer to by index. It is the
 * read side of AuthorTable. In the FIB the table is docInfo.slot16, the entry after the drawing
 * data (slot17, DggInfo) in stream order.
 */
final class StringTable
{
    /**
     * Reads the table from the table stream. Word 6/95 documents keep it in the short layout (a
     * byte length, then 8-bit strings), later ones as a counted string table, as for the bookmark
     * names. A table of size 0 gives an empty list.
     */
    StringTable(DocumentModel fib, BinaryReader tableStream) throws Exception
    {
        PartRef ref = fib.docInfo.slot16;
        // ref.second is the table's size; zero or less leaves the list empty, so every lookup
        // gives "Unknown".
        if (ref.second <= 0)
            return;

        // The reader is chosen by the FIB's nFib version, and both fill the same authors list.
        if (DocumentModel.isWord6Or95(fib.nFib))
            StringListRecord.readFrom(tableStream, ref, authors);
        else
            StringListRecord.readAllFrom(tableStream, ref, authors);
    }

    /**
     * The author name at index. An index outside the table gives "Unknown", the name AuthorTable
     * writes at index 0 for a revision with no author.
     */
    final String getName(int index)
    {
        // With two authors, indexes 0 and 1 give names, while 2 or -1 give "Unknown".
        if (index < 0 || index >= authors.size())
            return UNKNOWN_AUTHOR;
        return authors.get(index);
    }

    /** The author of a character revision (insertion or deletion); see getName. */
    final String getAuthorName(int index)
    {
        return getName(index);
    }

    /** The author of a style revision, as stored in the style's extra data; see getName. */
    final String getFileName(int index)
    {
        return getName(index);
    }

    final int getCount()
    {
        return authors.size();
    }

    private static final String UNKNOWN_AUTHOR = "Unknown";

    private final ArrayList<String> authors = new ArrayList<String>();
}
