/*
 * Holds one index entry as a fixed record of an XE field. The constructor copies the text node
 * range, text, bold and italic flags, entry type and its numeric code, page-range bookmark, page
 * number replacement and its node range, and yomi. The getters return these values unchanged. The
 * has methods separate an absent value (null) from an empty one, which the getters alone would not
 * show.
 */
package com.drarorel.tika.asp.words;

/**
 * Represents a single index entry.
 */
final class XeIndexEntry
{
    /**
     * Every value is read once from the field here; there are no setters, so later changes to the
     * field are not seen.
     */
    XeIndexEntry(FieldXE field) throws Exception
    {
        // The range comes from the field's text node and is kept apart from text, which is read by
        // a separate call.
        range = field.getTextNode();
        text = field.getText();
        bold = field.isBold();
        italic = field.isItalic();
        entryType = field.getEntryType();
        // The numeric code derived from entryType: its first character code, -1 for null, -2 for empty.
        entryTypeCore = IndexFieldHelper.firstCharCode(entryType);
        pageRangeBookmarkName = field.getPageRangeBookmarkName();
        // pageRange is taken from the replacement's node and pageNumberReplacement from its text,
        // in separate calls on the field.
        pageRange = field.getPageNumberReplacementNode();
        pageNumberReplacement = field.getPageNumberReplacement();
        yomi = field.getYomi();
    }

    /**
     * Returns the range read from getTextNode at construction, not a fresh lookup.
     */
    final CursorRange getRange()
    {
        return range;
    }


    final String getText()
    {
        return text;
    }


    final boolean isBold()
    {
        return bold;
    }


    final boolean isItalic()
    {
        return italic;
    }


    /**
     * Retrieves an entry type of the index entry if it was specified.
     */
    final String getEntryType()
    {
        return entryType;
    }


    /**
     *  Gets the code computed from the entry type.
     */
    final int getEntryTypeCore()
    {
        // Set together with entryType in the constructor, so it always matches it: null gives -1,
        // an empty type gives -2, and a type starting with 'A' gives 65.
        return entryTypeCore;
    }


    /**
     * Retrieves a bookmark name of the range of pages the index entry refers to (if it was specified).
     */
    final String getPageRangeBookmarkName()
    {
        return pageRangeBookmarkName;
    }


    /**
     * Only null means unspecified; an empty name counts as specified.
     */
    final boolean hasPageRangeBookmarkName()
    {
        return pageRangeBookmarkName != null;
    }


    final CursorRange getPageRange()
    {
        return pageRange;
    }


    /**
     * Retrieves a string that overrides the page number for this index entry.
     */
    final String getPageNumberReplacement()
    {
        return pageNumberReplacement;
    }


    /**
     * Only null means unspecified; an empty replacement counts as specified.
     */
    final boolean hasPageNumberReplacement()
    {
        return pageNumberReplacement != null;
    }


    /**
     * Retrieves the Yomi text for the index entry if it was specified.
     */
    final String getYomi()
    {
        return yomi;
    }

    /**
     * The range of the field's text node.
     */
    private CursorRange range;
    /**
     * The text of the index entry.
     */
    private String text;
    /**
     *  A value indicating whether this index entry will be rendered in bold.
     */
    private boolean bold;
    /**
     * A value indicating whether this index entry will be rendered in italics.
     */
    private boolean italic;
    /**
     * The entry type.
     */
    private String entryType;
    private int entryTypeCore;
    /**
     *  The bookmark name that specifies a start point and an end point for a range of pages.
     */
    private String pageRangeBookmarkName;
    /**
     * The range of the node holding the page number replacement.
     */
    private CursorRange pageRange;
    /**
     *  The page number replacement text for this index entry.
     */
    private String pageNumberReplacement;
    /**
     * 	Specifies the phonetic guide, or required spelling for this field's result.
     */
    private String yomi;
}
