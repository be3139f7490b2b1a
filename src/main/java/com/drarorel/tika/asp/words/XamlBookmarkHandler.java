/*
 * Bookmark visitor that reports a warning with code 1 at every bookmark start and does nothing at
 * bookmark ends; isBookmarkEnabled returns true.
 */
package com.drarorel.tika.asp.words;

final class XamlBookmarkHandler extends BookmarkVisitor
{
    private XamlWarnings reporter;

    XamlBookmarkHandler(XamlWarnings reporter)
    {
        this.reporter = reporter;
    }

    @Override
    final void visitBookmarkStart(BookmarkStart bookmarkStart)
    {
        reporter.reportWarning(1, "Bookmarks are not supported in XAML yet.");
    }


    @Override
    final void visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
    }


    @Override
    final boolean isBookmarkEnabled()
    {
        return true;
    }
}
