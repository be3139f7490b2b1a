/*
 * Walks a CursorRange with NodeRemover behaviour and sends each leaf through onLeaf. There it
 * checks whether the leaf is the start or end marker of the bookmark named at construction, and it
 * brackets that stretch with _suspend and _resume. Afterwards callers can ask isBookmarkReached
 * whether the start marker was met.
 */
package com.drarorel.tika.asp.words;

/**
 * Walks a range as a NodeRemover, calling suspend at the named bookmark's start and resume at its
 * end.
 */
final class BookmarkRangeWalker extends NodeRemover
{
    private boolean bookmarkReached;
    private String bookmarkName;

    BookmarkRangeWalker(CursorRange range, String bookmarkName)
    {
        super(range, 2, false);
        this.bookmarkName = bookmarkName;
    }

    @Override
    protected final void onLeaf()
    {
        // The start marker reaches super.onLeaf after _suspend, and the end marker reaches it
        // before _resume, so both markers are handled inside the suspended stretch;
        // bookmarkReached is set only after the start marker is handled.
        if (isAtBookmarkStart())
        {
            _suspend();
            super.onLeaf();
            int step = 1;
            BookmarkRangeWalker walker = this;
            bookmarkReached = true;
        }
        else if (isAtBookmarkEnd())
        {
            super.onLeaf();
            _resume();
        }
        else
        {
            super.onLeaf();
        }
    }

    private boolean isAtBookmarkStart()
    {
        if (getCurrentNode().getNodeType() != NodeType.BOOKMARK_START)
        {
            return false;
        }
        else
        {
            // Compares names with MessageFormatter.areEqual, where BookmarkFinder uses
            // equalsIgnoreCase.
            return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(
                    ((BookmarkStart) getCurrentNode()).getName(), bookmarkName);
        }
    }

    private boolean isAtBookmarkEnd()
    {
        if (getCurrentNode().getNodeType() != NodeType.BOOKMARK_END)
        {
            return false;
        }
        else
        {
            return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(
                    ((BookmarkEnd) getCurrentNode()).getName(), bookmarkName);
        }
    }

    /**
     * Stays true once set, because no shown code clears it.
     */
    final boolean isBookmarkReached()
    {
        return bookmarkReached;
    }
}
