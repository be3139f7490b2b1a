/*
 * Pairs a bookmark start with the end that closes it. The end stays null while the bookmark is
 * open, and the index is fixed when the range is constructed.
 */
package com.drarorel.tika.asp.words;

/**
 * A bookmark start met while reading, with the end that closes it once that is read. The index
 * records how the start was registered, so only an end registered the same way closes it.
 */
final class BookmarkRange
{
    BookmarkRange(BookmarkStart bookmarkStart, BookmarkEnd bookmarkEnd, int index)
    {
        this.bookmarkStart = bookmarkStart;
        this.bookmarkEnd = bookmarkEnd;
        this.index = index;
    }

    /**
     * True while the start still waits for its end.
     */
    final boolean isActive()
    {
        // Only the end field is consulted, so the start may be reassigned without changing this
        // result.
        return bookmarkEnd == null;
    }

    BookmarkStart bookmarkStart;
    BookmarkEnd bookmarkEnd;
    final int index;
}
