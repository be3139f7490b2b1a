package com.drarorel.tika.asp.words;

/**
 * One entry of a table of contents or of the document outline: a heading paragraph, a list
 * item or a TC field, with its level, title and the range its label covers.
 */
interface OutlineEntry
{
    /**
     * Bookmarks the label of the entry under the given name and returns the bookmarked range.
     */
    CursorRange insertBookmark(String bookmarkName) throws Exception;

    /**
     * The outline level of the entry.
     */
    int getLevel();

    /**
     * True when the entry is listed without a page number.
     */
    boolean getOmitPageNumber() throws Exception;

    /**
     * The paragraph the entry stands in.
     */
    Paragraph getParagraph() throws Exception;

    /**
     * The text the entry shows in the document outline.
     */
    String getDocumentOutlineTitle() throws Exception;

    /**
     * The range of nodes that make up the label of the entry.
     */
    CursorRange getLabelRange() throws Exception;

    /**
     * True when the label text comes from a field code rather than from the document text.
     */
    boolean isInFieldCode();
}
