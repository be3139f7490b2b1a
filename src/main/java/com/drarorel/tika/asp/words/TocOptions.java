/*
 * Exposes the switches of a table-of-contents or table-of-figures field as flags, labels, digit
 * ranges and a bookmark, together with the field's start and end and a level lookup for a
 * paragraph in a custom style.
 */
package com.drarorel.tika.asp.words;

/**
 * TOC/TOF生成选项的接口。
 */
interface TocOptions
{
    /**
     * Most getters here declare checked exceptions; the two parsed ranges, the entry type, the
     * field start and end, and the table-skip flag do not.
     */
    boolean isBookmarkRangeSpecified() throws Exception;

    boolean getIncludeTocEntryFields() throws Exception;

    boolean isEntryLevelRangeSpecified() throws Exception;

    boolean isTableOfFigures() throws Exception;

    boolean isHeadingLevelRangeSpecified() throws Exception;

    boolean getAreCustomStylesSpecified() throws Exception;

    boolean getUseParagraphOutlineLevel() throws Exception;

    String getTableOfFiguresLabel() throws Exception;

    DigitRange getTocEntryLevelRange();

    DigitRange getHeadingLevelRangeParsed();

    String getCaptionlessTableOfFiguresLabel() throws Exception;

    Bookmark getRangeBookmark() throws Exception;

    int getEntryTypeCore();

    int getLevelForCustomStyle(Paragraph para, Style style) throws Exception;

    FieldEnd getEnd();

    FieldStart getStart();

    boolean getSkipTables();
}
