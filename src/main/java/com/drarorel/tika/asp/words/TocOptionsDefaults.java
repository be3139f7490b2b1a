/*
 * Gives fixed TocOptions answers for building a table of contents with no TOC field. Every method
 * returns a constant except getSkipTables, which returns the one flag set through setSkipTables.
 */
package com.drarorel.tika.asp.words;

/**
 * TOC options with no field behind them, for outlines built straight from a document's headings:
 * heading levels 1 to 9 and paragraph outline levels count; there are no TC entries, no figure
 * captions, no custom styles and no bookmark range. Only the table flag can be set.
 */
final class TocOptionsDefaults implements TocOptions
{
    TocOptionsDefaults()
    {
    }

    @Override
    public boolean isBookmarkRangeSpecified()
    {
        // There is no range bookmark, and getRangeBookmark returns null to match.
        return false;
    }

    @Override
    public boolean getIncludeTocEntryFields()
    {
        // TC fields are not collected, which is consistent with the negative entry type below.
        return false;
    }

    @Override
    public boolean isEntryLevelRangeSpecified()
    {
        return false;
    }

    @Override
    public boolean isTableOfFigures()
    {
        // Not a table of figures, so both figure labels return null.
        return false;
    }

    /** As a TOC field with "\o 1-9". */
    @Override
    public boolean isHeadingLevelRangeSpecified()
    {
        return true;
    }

    @Override
    public boolean getAreCustomStylesSpecified()
    {
        return false;
    }

    /** As a TOC field with the outline-level switch. */
    @Override
    public boolean getUseParagraphOutlineLevel()
    {
        return true;
    }

    @Override
    public String getTableOfFiguresLabel()
    {
        return null;
    }

    @Override
    public DigitRange getTocEntryLevelRange()
    {
        // Returns the shared defaultRange instance, the same object that
        // getHeadingLevelRangeParsed returns.
        return DigitRange.defaultRange;
    }

    @Override
    public DigitRange getHeadingLevelRangeParsed()
    {
        return DigitRange.defaultRange;
    }

    @Override
    public String getCaptionlessTableOfFiguresLabel()
    {
        return null;
    }

    @Override
    public Bookmark getRangeBookmark()
    {
        return null;
    }

    /** A negative type accepts every TC field (none are collected here). */
    @Override
    public int getEntryTypeCore()
    {
        return -1;
    }

    /** No custom styles are given, so no style maps to a level. */
    @Override
    public int getLevelForCustomStyle(Paragraph para, Style style)
    {
        return -1;
    }

    /** No field: the whole document is walked. */
    @Override
    public FieldEnd getEnd()
    {
        return null;
    }

    @Override
    public FieldStart getStart()
    {
        // Null like getEnd, so no field range bounds the walk.
        return null;
    }

    @Override
    public boolean getSkipTables()
    {
        return skipTables;
    }

    void setSkipTables(boolean value)
    {
        this.skipTables = value;
    }

    /**
     * False on construction until setSkipTables changes it.
     */
    private boolean skipTables;
}
