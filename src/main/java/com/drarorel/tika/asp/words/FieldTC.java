package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Represents a table of contents entry field.
 */
public final class FieldTC extends Field implements OutlineEntry, SwitchedField
{
    private CursorRange range;
    private boolean hasBookmarkName;
    private int level;


    /**
     * Setters in this class never call cacheState, so the level, range and bookmark flag keep the
     * field code as it was when the parts were set here.
     */
    @Override
    final void initParts(FieldStart start, FieldSeparator sep, FieldEnd end) throws Exception
    {
        super.initParts(start, sep, end);
        this.cacheState();
    }

    /**
     * The level defaults to 1. A missing \l switch, or a value that DigitRange.isValidDigit
     * rejects, also gives 1.
     */
    private void cacheState()
            throws Exception {
        ArgumentEntry name = this.getFieldCodeInfo().getArgumentAt(0);
        // This is true only when a first argument exists and its text is non-empty. Without it,
        // findRange, getParagraph and insertBookmark return null.
        this.hasBookmarkName = name != null && name.getProcessedText(true).length() > 0;
        this.range = this.getFieldCodeInfo().getRangeAt(0);
        int level = 1;
        if (this.hasLevelSwitch()) {
            int levelVal = this.getLevelSwitch().getInt(1);
            level = DigitRange.isValidDigit(levelVal) ? levelVal : 1;
        }
        this.level = level;
    }

    /**
     * The reference node must have a parent node, because the new node is inserted as its sibling.
     */
    private static void insertBookmarkNode(Node newNode, Node referenceNode, boolean insertAfterReference) throws Exception {
        if (insertAfterReference) {
            referenceNode.getParentNode().insertAfter(newNode, referenceNode);
        }
        else {
            referenceNode.getParentNode().insertBefore(newNode, referenceNode);
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getSwitchType(String switchName)
    {
        // The indices follow the order of switchNames: \n gives 1, \f and \l give 2, and any other
        // name gives 0. Reordering that table changes these results.
        switch (FieldTC.switchNames.indexOf(switchName))
        {
            case 0:
                return 1;
            case 1:
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    final CursorRange getTextRange()
    {
        return this.range;
    }

    /**
     * Gets the text for the table of contents entry.
     */
    public final String getText() throws Exception
    {
        return this.getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the text for the table of contents entry.
     *
     * @param value The text for the table of contents entry.
     */
    public final void setText(String value) throws Exception
    {
        this.getFieldCodeInfo().setArgumentAt(0, value);
    }

    /**
     * Gets the type identifier for this TOC entry.
     */
    public final String getTypeIdentifier() throws Exception
    {
        return this.getFieldCodeInfo().getText("\\f", false);
    }

    /**
     * Sets the type identifier for this TOC entry.
     *
     * @param value The type identifier for this TOC entry.
     */
    public final void setTypeIdentifier(String value) throws Exception
    {
        this.getFieldCodeInfo().setText("\\f", value);
    }

    /**
     * Gets the outline-level identifier for this TOC entry.
     *
     * @return the level String.
     * @throws Exception if an error occurs.
     */
    public final String getEntryLevel() throws Exception
    {
        return this.getFieldCodeInfo().getText("\\l", false);
    }

    /**
     * Sets the outline-level identifier for this TOC entry.
     *
     * @param value The identifier.
     * @throws Exception If an error occurs.
     */
    public final void setEntryLevel(String value) throws Exception
    {
        this.getFieldCodeInfo().setIntegerSwitch("\\l", value);
    }

    private boolean hasLevelSwitch() throws Exception
    {
        return this.getFieldCodeInfo().isKnown("\\l");
    }

    private com.drarorel.tika.asp.words.internal.IntValue getLevelSwitch() throws Exception
    {
        return this.getFieldCodeInfo().getValueObject("\\l");
    }

    /**
     * Gets a value indicating whether the page number is omitted from the entry.
     *
     * @return <c>true</c> if the page number is not in the entry; otherwise, <c>false</c>.
     */
    @Override
    public final boolean getOmitPageNumber() throws Exception
    {
        return this.getFieldCodeInfo().isKnown("\\n");
    }

    /**
     * Sets a value indicating whether to omit the page number from the entry.
     *
     * @param value <c>true</c> to omit the page number from the entry; otherwise, <c>false</c>.
     */
    public final void setOmitPageNumber(boolean value) throws Exception
    {
        this.getFieldCodeInfo().setSwitchValue("\\n", value);
    }

    /**
     * This returns null under the same conditions as findRange.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final Paragraph getParagraph() throws Exception
    {
        CursorRange range = this.findRange();
        if (range == null)
            return null;

        return (Paragraph) range.getStartPosition().getNode().getAncestor(NodeType.PARAGRAPH);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final CursorRange insertBookmark(String bookmarkName) throws Exception
    {
        CursorRange range = this.findRange();
        if (range == null)
            return null;

        BookmarkStart bookmarkStart = new BookmarkStart(this.getStart().getMainDocument(), bookmarkName);
        // The start is placed after its node when the range starts past that node's start. The end
        // is placed after its node unless the range stops before that node's end. This way the
        // bookmark encloses the range.
        FieldTC.insertBookmarkNode(bookmarkStart, range.getStartPosition().getNode(), !range.getStartPosition().isAtStart());
        BookmarkEnd bookmarkEnd = new BookmarkEnd(this.getStart().getMainDocument(), bookmarkName);
        FieldTC.insertBookmarkNode(bookmarkEnd, range.getEndPosition().getNode(), range.getEndPosition().isAtEnd());

        return Bookmark.computeRange(bookmarkStart, bookmarkEnd);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getLevel()
    {
        return this.level;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final String getDocumentOutlineTitle()
    {
        // This always throws, so callers must not ask a TC field for an outline title.
        throw new IllegalStateException();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final CursorRange getLabelRange()
    {
        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final boolean isInFieldCode()
    {
        return false;
    }

    private CursorRange findRange() throws Exception
    {
        // extractRun runs on every successful call, and always on the same cached range object.
        if (!this.hasBookmarkName || this.range.isEmpty())
            return null;

        this.range.extractRun();
        return this.range;
    }

    /**
     * getSwitchType relies on this order, so any reorder must be mirrored there.
     */
    private static final KeywordTable switchNames = new KeywordTable("\\n", "\\f", "\\l");

}
