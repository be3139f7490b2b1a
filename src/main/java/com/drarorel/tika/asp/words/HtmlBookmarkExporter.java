/*
 * Writes an a element for each visible bookmark start and tracks whether one is still open, so at
 * most one anchor is open at a time. A new start or any bookmark end closes the open one. Callers
 * can also close it through closePendingAnchor, or test hasPendingAnchor before writing content.
 * Anchor names come from the map when it has an entry; otherwise the raw bookmark name is used.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * Writes the anchors of bookmarks into the HTML output: an empty a element named after the
 * bookmark, opened where the bookmark starts and closed before the next content that must not be
 * inside it.
 */
final class HtmlBookmarkExporter extends BookmarkVisitor
{
    /**
     * @param anchorNames the anchor name written for each bookmark name, safe for HTML
     */
    HtmlBookmarkExporter(EndMarkerMap<String> anchorNames, HtmlSaveOptions options, PackageWriter writer)
    {
        this.anchorNames = anchorNames;
        this.options = options;
        this.writer = writer;
    }

    /**
     * Hidden bookmarks, such as _Toc and _GoBack ones, have names that start with an underscore;
     * they get no anchor.
     */
    static boolean isHiddenBookmark(String name)
    {
        return name != null && name.startsWith("_");
    }

    /**
     * Opens the anchor of the bookmark, unless it is hidden. An anchor still open is closed first.
     */
    final void writeBookmarkStart(String bookmarkName)
    {
        // Returning before the close means a hidden bookmark leaves an already open anchor open.
        if (isHiddenBookmark(bookmarkName))
        {
            return;
        }
        // Closing first keeps anchors from nesting, since HTML does not allow an a element inside
        // another.
        closePendingAnchor();
        String anchorName = anchorNames != null ? anchorNames.get(bookmarkName) : null;
        // A missing map, or a name the map does not hold, falls back to the bookmark name as
        // written.
        if (anchorName == null)
        {
            anchorName = bookmarkName;
        }
        TreeBuilder builder = writer.getTreeBuilder();
        builder.openElement("a", 0);
        // HTML5 has no name attribute on a; the id serves as the fragment target.
        builder.addAttribute(options.isHtml5Format() ? "id" : "name", anchorName);
        anchorOpen = true;
    }

    /**
     * Closes the anchor opened last, if it is still open.
     */
    final void closePendingAnchor()
    {
        if (anchorOpen)
        {
            writer.getTreeBuilder().endElement("a");
            anchorOpen = false;
        }
    }

    /**
     * A bookmark start writes the anchor of the bookmark.
     */
    @Override
    final void visitBookmarkStart(BookmarkStart bookmarkStart)
    {
        writeBookmarkStart(bookmarkStart.getName());
    }

    /**
     * The anchor is empty, so at the latest it closes where its bookmark ends.
     */
    @Override
    final void visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        // Any bookmark end closes the open anchor, even one that ends a different bookmark.
        closePendingAnchor();
    }

    /**
     * The HTML output always carries the anchors of the bookmarks.
     */
    @Override
    final boolean isBookmarkEnabled()
    {
        return true;
    }

    final boolean hasPendingAnchor()
    {
        return anchorOpen;
    }

    private final EndMarkerMap<String> anchorNames;
    private final HtmlSaveOptions options;
    private final PackageWriter writer;
    /**
     * True between opening an a element and its endElement.
     */
    private boolean anchorOpen;
}
