/*
 * Models a TC field as an outline entry whose text flag, level and result range are cached when
 * the field's parts are set. setParts passes the parts to the base class and then derives that
 * state from the field code, and the OutlineEntry methods read the cached values. getParagraph and
 * insertBookmark act only on a non-empty result range whose argument has text. insertBookmark
 * wraps that range in a new pair of bookmark nodes.
 */
package tika.words;

import tika.words.internal.FieldValueCell;
import tika.words.internal.KeywordTable;

/**
* Represents a TC (TOC entry) field.
* Refer to the documentation for TOC field.*/
public final class FieldTC extends Field implements OutlineEntry, SwitchedField
{

    @Override
    final void setParts(FieldStart start, FieldSeparator separator, FieldEnd end) throws Exception 
    {
        super.setParts(start, separator, end);
        // Runs after super.setParts so the cached state reflects the parts just set. Nothing else
        // in this class refreshes it.
        initEntryState();
    }

    private void initEntryState() throws Exception 
    {
        FieldResult2 argument = getCodeInfo().getArgument(0);

        // hasText is false both when argument 0 is absent and when its formatted text is empty.
        hasText = argument != null && argument.getFormattedText(true).length() > 0;

        resultRange = getCodeInfo().getArgumentRange(0);

        // The level defaults to 1 and takes the \l value only when ValueRange.isValidDigit accepts
        // it; for example, \l 3 gives 3.
        int entryLevel = 1;
        if (hasEntryLevelSwitch())
        {
            int levelValue = getEntryLevelValue().toInt(1);
            if (ValueRange.isValidDigit(levelValue)) entryLevel = levelValue;
        }
        level = entryLevel;
    }

    /**
     * Inserts node as a sibling of anchor: after it when isForward is true, before it otherwise.
     */
    private static void insertNodeRelative(Node node, Node anchor, boolean isForward) throws Exception 
    {
        if (isForward)
            anchor.getParentNode().insertAfter(node, anchor);
        else
            anchor.getParentNode().insertBefore(node, anchor);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getSwitchType(String switchName) 
    {
        switch (switchTable.indexOf(switchName)) 
        {
            case 0: return 1;
            case 1:
            case 2: return 2;
        }

        return 0;
    }

    final FieldRange getResultRange()
    { return resultRange; }


    /**
    * Gets or sets the text of the entry.*/
    public final String getText() throws Exception
    { return getCodeInfo().lookupName(0); }
    public final void setText(String value) throws Exception
    { getCodeInfo().setArgument(0, value); }

    /**
     *Gets or sets the character identifying a particular type of table of contents. */
    public final String getTypeIdentifier() throws Exception
    { return getCodeInfo().getSwitchValue("\\f", false); }
    public final void setTypeIdentifier(String value) throws Exception
    { getCodeInfo().setSwitchValue("\\f", value); }

    /**
    * Gets or sets the text of the entry level.*/
    public final String getEntryLevel() throws Exception
    { return getCodeInfo().getSwitchValue("\\l", false); }
    public final void setEntryLevel(String value) throws Exception
    { getCodeInfo().setIntSwitchValue("\\l", value); }

    private boolean hasEntryLevelSwitch() throws Exception
    { return getCodeInfo().isKnown("\\l"); }
    private FieldValueCell getEntryLevelValue() throws Exception
    { return getCodeInfo().getSwitchAsCell("\\l"); }

    /**
    * Gets or sets a value indicating that the page number is not included
     in this entry.*/
    @Override
    public final boolean getOmitPageNumber() throws Exception
    { return getCodeInfo().isKnown("\\n"); }
    public final void setOmitPageNumber(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\n", value); }

    @Override
    @ReservedForInternalUse @Deprecated public final Paragraph getParagraph() throws Exception
    {
        FieldRange range;

        if ((range = getValidResultRange()) == null) return null;

        // The paragraph is the range start node's ancestor found by getAncestor(8), cast to
        // Paragraph.
        return (Paragraph)range.getStart().getNode().getAncestor(8);
    }

    @Override
    @ReservedForInternalUse @Deprecated public final FieldRange insertBookmark(String bookmarkName) throws Exception
    {
        FieldRange range;

        if ((range = getValidResultRange()) == null) return null;

        BookmarkStart start = new BookmarkStart(getStart().getMainDocument(), bookmarkName);
        // The start bookmark goes after the start node when the range begins at that node's end,
        // otherwise before it. The end bookmark goes after the end node unless the range ends at
        // that node's start.
        insertNodeRelative(start, range.getStart().getNode(), 
            range.getStart().isAtEnd());

        BookmarkEnd end = new BookmarkEnd(getStart().getMainDocument(), bookmarkName);
        insertNodeRelative(end, range.getEnd().getNode(), 
            !range.getEnd().isAtStart());

        return Bookmark.computeSpan(start, end);
    }


    /*Implementation of OutlineEntry*/

    @Override
    @ReservedForInternalUse @Deprecated public final int getLevel()
    { return level; }

    /**
     * Calling this always throws IllegalStateException.
     */
    @Override
    @ReservedForInternalUse @Deprecated public final String getDocumentOutlineTitle()
    { throw new IllegalStateException(); }

    @Override
    @ReservedForInternalUse @Deprecated public final FieldRange getLabelRange()
    { return null; }

    @Override
    @ReservedForInternalUse @Deprecated public final boolean isInFieldCode()
    { return false; }

    private FieldRange getValidResultRange() throws Exception
    {
        if (!hasText) return null;
        if (resultRange.isEmpty()) return null;

        // Entries without text or with an empty range have already returned null. The range is
        // trimmed before it is handed back.
        resultRange.trimRuns();
        return resultRange;

    }

    private static final KeywordTable switchTable = new KeywordTable(
            "\\n", "\\f", "\\l");


    private FieldRange resultRange;
    /**
     * Set only by initEntryState: 1 unless \l gives a valid digit.
     */
    private int level;
    private boolean hasText;
}
