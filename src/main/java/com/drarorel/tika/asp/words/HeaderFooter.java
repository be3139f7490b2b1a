package com.drarorel.tika.asp.words;

/**
 * A HeaderFooter is a collection of nodes that make up the header/footer.
 *
 */
public class HeaderFooter extends  Story {
    /**
     * Initializes a new instance of the HeaderFooter class.
     * @param doc The owner document.
     * @param headerFooterType The type of the header or footer.
     */
    public HeaderFooter(DocumentBase doc, int headerFooterType) {
        // The header/footer type is kept only as a story type. getHeaderFooterType maps it back
        // through StyleUtils, so the two mappings must stay inverse or lookups by type will miss.
        super(doc, StyleUtils.toStoryType(headerFooterType));
    }

    /**
     *
     * Overrides the NodeType property
     * HeaderFooter returns 4.
     */
    @Override
    public int getNodeType() {
        return NodeType.HEADER_FOOTER;
    }

    /**
     * Gets the Section object that is the parent of this object.
     */
    public Section getParentSection() {
        // Returns null when there is no parent. A parent that is not a Section throws
        // ClassCastException.
        return (Section) getParentNode();
    }

    /**
     * Returns the type of the header or footer.
     */
    public int getHeaderFooterType() {
        return StyleUtils.toHeaderFooterType(super.getStoryType());
    }

    /**
     * Indicates whether this is header.
     */
    public boolean isHeader() {
        // Returns false for footer types and for any unrecognised value.
        switch (getHeaderFooterType()) {
            case HeaderFooterType.HEADER_PRIMARY:
            case HeaderFooterType.HEADER_EVEN:
            case HeaderFooterType.HEADER_FIRST:
                return true;
            default:
                return false;
        }
    }

    /**
     * Indicates whether header or footer is linked to previous section.
     */
    public boolean isLinkedToPrevious() {
        // Linking is not stored as a flag. An empty header or footer counts as linked, so removing
        // all of its content links it.
        return !hasChildNodes();
    }

    /**
     * Sets whether header or footer is linked to previous section.
     *
     * @param value True removes all children; false adds an empty paragraph if there are none.
     * @throws Exception
     */
    public void isLinkedToPrevious(boolean value) throws Exception {
        if (value)
            removeAllChildren();
        else {
            // Existing content is kept, and one empty paragraph is added only when there are no
            // children. Repeated calls therefore add nothing more.
            if (!hasChildNodes())
                appendChild(new Paragraph(getDocument()));
        }
    }

    /**
     * Accepts a visitor.
     * Calls DocumentVisitor.visitHeaderFooterStart,
     * accepts the visitor for all child nodes and at last calls
     * DocumentVisitor.visitHeaderFooterEnd.
     *
     * @param visitor The visitor.
     * @return True if visiting was not canceled.
     * @throws Exception
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitHeaderFooterStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitHeaderFooterEnd(this);
    }
}
