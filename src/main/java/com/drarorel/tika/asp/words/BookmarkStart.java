package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Represents a bookmark in the document.
 *
 */
public class BookmarkStart extends Node implements DisplacedByCustomXmlAware, NamedItem {
    /**
     * Creates new BookmarkStart with the specified name.
     *
     * @param doc  The document.
     * @param name The name of the new bookmark.
     */
    public BookmarkStart(DocumentBase doc, String name) {
        this(doc, name, 0);
    }

    BookmarkStart(DocumentBase doc) {
        super(doc);
    }

    /**
     * columnFlags packs the column-selection data that getFlags documents. The public constructor
     * passes 0, which leaves bit 15 clear, so the bookmark is not a column bookmark.
     */
    BookmarkStart(DocumentBase doc, String name, int columnFlags) {
        super(doc);
        NodeUtils.checkNotNull((Object) name, "name");
        mName = name;

        mColumnFlags = columnFlags;
    }

    /**
     * Retrieves the type of the node.
     *
     * @return The node type for the bookmark.
     */
    @Override
    public int getNodeType() {
        return NodeType.BOOKMARK_START;
    }

    /**
     * Each call wraps this node in a new Bookmark, so two calls never return the same instance.
     */
    public Bookmark getBookmark() {
        return new Bookmark(this);
    }

    /**
     * Allows set or get information about bookmark created for a table column selection.
     * Bits 0 to 6 - FirstCol is zero based number of a first column in a column selection.
     * Bits 8 to 14 - LastCol is zero based number of a last column in a column selection.
     * Bit 15 - if set then bookmark is created for the column selection.
     */
    final int getFlags() {
        return mColumnFlags;

    }

    final boolean isColumn() {
        // Bit 15 marks a column bookmark. Both column setters set it, and both column getters
        // return -1 while it is clear.
        return (mColumnFlags & 0x8000) == 0x8000;
    }

    final int getFirstColumn() {
        if (isColumn()) {
            return mColumnFlags & 0x007F;
        }

        return -1;
    }

    final void setFirstColumn(int value) {
        // Setting the first column also marks the bookmark as a column bookmark. Only the low 7
        // bits are kept, so 130 is stored as 2.
        mColumnFlags = (mColumnFlags & ~0x007F) | (value & 0x007F) | 0x8000;
    }

    final int getLastColumn() {
        if (isColumn()) {
            // The last column is stored plus one in bits 8 to 14. For example, flags 0x8403 give
            // first column 3 and last column 4 - 1 = 3.
            return ((mColumnFlags & 0x7F00) >> 8) - 1;
        }

        return -1;
    }

    final void setLastColumn(int value) {
        // Stores value + 1, masked to 7 bits, in bits 8 to 14. Only values -1 to 126 read back
        // unchanged; 3 becomes 0x0400.
        mColumnFlags = (mColumnFlags & ~0x7F00) | ((value + 1) & 0x007F) << 8 | 0x8000;
    }

    final int getDisplacedRaw() {
        return mDisplacedByCustomXml;
    }

    final void setDisplacedRaw(int value) {
        mDisplacedByCustomXml = value;
    }

    /**
     * Specifies how current node is related to displaced by custom XML marker.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getDisplacedByCustomXml() {
        return mDisplacedByCustomXml;
    }

    /**
     * Specifies whether bookmark start/end is displaced by custom XML markup.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDisplacedByCustomXml(int value) {
        mDisplacedByCustomXml = value;
    }

    /**
     * Accepts a visitor.
     *
     * @param visitor The visitor that will visit the node.
     * @return True if all nodes were visited; false is visiting was ended
     * by the visitor.
     * <p>
     * Calls <see cref="com.drarorel.tika.asp.words.DocumentVisitor.visitBookmarkStart"/>.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitBookmarkStart(this));
    }

    /**
     * For internal use.
     *
     * @return "".
     */
    @Override
    public String getText() {
        return "";
    }

    /**
     * Represents the name of the bookmark.
     */
    @Override
    public String getName() {
        BookmarkStart bookmarkStart = this;
        return bookmarkStart.mName;
    }

    @Override
    public void setName(String value) {
        setNameChecked(value);
    }

    /**
     * Sets a new name for this bookmark after validating the new name.
     */
    final void setNameChecked(String value) {
        // Applies the same null check as the constructor, so both paths enforce one rule on names.
        NodeUtils.checkNotNull((Object) value, "name");
        mName = value;
    }

    private String mName = "";
    private int mColumnFlags;
    private int mDisplacedByCustomXml = 2;
}
