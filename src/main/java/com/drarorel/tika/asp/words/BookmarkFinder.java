/*
 * Finds the start or end marker of one named bookmark by visiting every node under a scope node.
 * Each finder serves one name and one mode. The factory methods pass it to scope.accept and then
 * read foundStart or foundEnd. The start search returns 2 at the first matching start. The end
 * search weighs matching starts against matching ends in nestDepth, and it can be given a known
 * start that has to be passed before any end settles it.
 */
package com.drarorel.tika.asp.words;

/**
 * 在文档中查找书签开始和结束标记的访问者。
 */
final class BookmarkFinder extends DocumentVisitor
{
    /**
     * Each marker's name is compared with this through MessageFormatter.equalsIgnoreCase.
     */
    private String bookmarkName;
    private boolean searchStart;
    private BookmarkStart foundStart;
    /**
     * Set again at every matching end, so a search that never settles leaves the last matching end
     * here; it is null only when no end of that name was visited.
     */
    private BookmarkEnd foundEnd;
    /**
     * The known start that the walk has not reached yet; while this is non-null, no matching end
     * settles the search.
     */
    private BookmarkStart openStart;
    /**
     * Counts matching starts, minus matching ends. The end search stops at zero or below.
     */
    private int nestDepth;

    private BookmarkFinder(String name, boolean searchStart)
    {
        bookmarkName = name;
        this.searchStart = searchStart;
        openStart = null;
    }

    static BookmarkStart findBookmarkStart(Node scope, String name) throws Exception
    {
        BookmarkFinder finder = new BookmarkFinder(name, true);
        scope.accept(finder);
        return finder.foundStart;
    }

    static BookmarkEnd findBookmarkEnd(Node scope, String name) throws Exception
    {
        return findBookmarkEndAfter(scope, name, null);
    }

    /**
     * An end is final once knownStart (if any) has been visited and nestDepth has dropped to zero
     * or below, so nested bookmarks of the same name give the closing end of the top-level one.
     */
    private static BookmarkEnd findBookmarkEndAfter(Node scope, String name, BookmarkStart knownStart)
            throws Exception
    {
        if (scope == null)
        {
            throw new NullPointerException("node");
        }
        else
        {
            BookmarkFinder finder = new BookmarkFinder(name, false);
            // Set after construction because the constructor clears openStart; findBookmarkEnd
            // passes null, so the first end that leaves the depth at zero or below settles the
            // search.
            finder.openStart = knownStart;
            scope.accept(finder);
            return finder.foundEnd;
        }
    }

    static BookmarkEnd findBookmarkEndOrThrow(Node scope, String name, BookmarkStart knownStart)
            throws Exception
    {
        BookmarkEnd end;
        // Null here means no end of that name was visited at all; an end is returned even when the
        // known start was never reached.
        if ((end = findBookmarkEndAfter(scope, name, knownStart)) == null)
        {
            throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format(
                    "Cannot find bookmark '{0}' in the document.", name));
        }
        else
        {
            return end;
        }
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bm)
    {
        if (searchStart && com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(bookmarkName, bm.getName()))
        {
            foundStart = bm;
            return 2;
        }
        else
        {
            if (!searchStart)
            {
                if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(bookmarkName, bm.getName()))
                {
                    // Every matching start opens a level, the known start included.
                    ++nestDepth;
                }

                if (com.drarorel.tika.asp.words.internal.NodeUtils.areEqual(openStart, bm))
                {
                    openStart = null;
                }
            }

            return 0;
        }
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bm)
    {
        // Example with starts S1, S2 and ends E2, E1 of one name and no known start: the depth
        // goes to 1, then 2; E2 brings it to 1 and the walk goes on; E1 brings it to 0 and returns
        // 2 with foundEnd E1.
        if (!searchStart && com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(bookmarkName, bm.getName()))
        {
            foundEnd = bm;
            --nestDepth;
            // An end visited before the known start still lowers nestDepth, so the depth can go
            // negative until the known start's own increment raises it again.
            if (openStart != null)
            {
                return 0;
            }
            else if (nestDepth > 0)
            {
                return 0;
            }
            else
            {
                return 2;
            }
        }
        else
        {
            return 0;
        }
    }
}
