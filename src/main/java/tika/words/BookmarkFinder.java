package tika.words;

/**
* Node visitor that finds bookmark start and end nodes by name.
**/
final class BookmarkFinder extends DocumentVisitor
{
    /**
     * Private, so instances come only from the static finders, each used for a single search.
     */
    private BookmarkFinder(String name, boolean findStart)
    {
        bookmarkName = name;
        searchStart = findStart;
        openStart = null;
    }

    /**
    * Gets the corresponding BookmarkStart node.
    *
    * @param node Node to search.
    * @param bookmarkName The name of the bookmark.
    * @return Corresponding BookmarkStart instance.
    */
    static BookmarkStart findStartBookmark(Node node, String bookmarkName) throws Exception
    {
        // The visit stops on the first matching start, so this is the first one in visit order, or
        // null if none matches.
        BookmarkFinder finder = new BookmarkFinder(bookmarkName, true);
        node.accept(finder);

        return finder.startNode;
    }

    /**
    * Gets the corresponding BookmarkEnd node.
    * In case of nested bookmarks with the same name returns the closing one of a top-level bookmark.
    *
    * @param node Node to search.
    * @param bookmarkName The name of the bookmark.
    * @return Corresponding BookmarkEnd instance.
    */
    static BookmarkEnd findEndBookmark(Node node, String bookmarkName) throws Exception
    {
        // A null open start means the first matching end stops the search.
        return findEndBookmarkFrom(node, bookmarkName, /*openStart*/null);
    }

    private static BookmarkEnd findEndBookmarkFrom(Node node, String bookmarkName, BookmarkStart openStart) throws Exception
    {
        // A null node fails here with the parameter name as the message.
        if (node == null)
            throw new NullPointerException("node");

        BookmarkFinder finder = new BookmarkFinder(bookmarkName, false);
        // Set before visiting: while it is non-null, matching ends do not stop the search.
        finder.openStart = openStart;

        node.accept(finder);

        // endNode is overwritten on every matching end. If the visit ends without stopping, this
        // is the last match seen, or null if there was none.
        return finder.endNode;
    }

    static BookmarkEnd findRequiredEndBookmark(Node node, String bookmarkName, BookmarkStart openStart) throws Exception
    {
        BookmarkEnd end;
        // Unlike findEndBookmark, a missing end is an error here, not a null result.
        if ((end = findEndBookmarkFrom(node, bookmarkName, openStart)) == null)
        {
            throw new IllegalStateException(
                tika.words.internal.MessageFormatter.format("Cannot find bookmark '{0}' in the document.", bookmarkName));
        }

        return end;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart)
    {
        // Returning 2 stops the visit and returning 0 continues it, in both visit methods.
        if (searchStart
            && tika.words.internal.StringUtil.namesMatch(bookmarkName, bookmarkStart.getName()))
        {
            startNode = bookmarkStart;
            // Stop the visitor.
            return 2;
        }
        else if (!searchStart)
        {
            // Every start of the same name opens a level that its matching end closes, so nested
            // bookmarks of the same name are recorded and skipped.
            if (tika.words.internal.StringUtil.namesMatch(bookmarkName, bookmarkStart.getName()))
                nestingDepth += 1;

            // Forget the opened start once the visitor reaches it.
            if (tika.words.internal.CollectionUtil.isClosedBy(openStart, bookmarkStart))
                openStart = null;
        }

        // Continue visiting.
        return 0;
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        if (!searchStart
            && tika.words.internal.StringUtil.namesMatch(bookmarkName, bookmarkEnd.getName()))
        {
            // Recorded even when the search goes on, so a later matching end replaces it.
            endNode = bookmarkEnd;

            // Every matching end lowers the depth. Every matching start raises it.
            nestingDepth -= 1;
            if (openStart != null)
            {
                // The opened start has not been reached yet - go on.
            }
            else if (nestingDepth > 0)
            {
                // One of the nested subbookmarks is closed - go on.
            }
            else
            {
                // Top-level bookmark is closed or we have found a standalone end.
                // Stop visiting.
                return 2;
            }
        }

        // Continue visiting.
        return 0;
    }

    private BookmarkStart startNode;
    private BookmarkEnd endNode;
    private String bookmarkName;
    private boolean searchStart;

    private BookmarkStart openStart;
    /**
     * Starts at zero and rises for every matching start met during the end search.
     */
    private int nestingDepth;
}
