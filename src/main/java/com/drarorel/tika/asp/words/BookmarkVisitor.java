/*
 * Callbacks a subclass implements for bookmark start and end nodes, plus an enabled check.
 */
package com.drarorel.tika.asp.words;

abstract class BookmarkVisitor {
    abstract void visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception;

    abstract void visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception;

    abstract boolean isBookmarkEnabled();
}
