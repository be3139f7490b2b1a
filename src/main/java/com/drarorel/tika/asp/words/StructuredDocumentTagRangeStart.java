package com.drarorel.tika.asp.words;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Represents a start of structured document tag.
 */
public class StructuredDocumentTagRangeStart extends Node {
    /**
     * Creates a new instance of this node.
     *
     * @param doc  The parent document.
     * @param sdt  The SDT to represent.
     */
    StructuredDocumentTagRangeStart(DocumentBase doc, StructuredDocumentTag sdt) {
        super(doc);
        this.sdt = sdt;
    }

    @Override
    final Node deepCloneWith(boolean deep, NodePairListener index) {
        // The clone gets its own deep copy of the tag. The id is copied afterwards so the clone
        // still matches range ends that carry the original id.
        StructuredDocumentTagRangeStart clone = (StructuredDocumentTagRangeStart) super.deepCloneWith(deep, index);
        clone.sdt = (StructuredDocumentTag) this.getSdt().deepCloneWith(deep, index);
        clone.getSdt().assignId(this.getSdt().getId());
        return clone;
    }

    /**
     * Gets the type of the node.
     */
    @Override
    public int getNodeType() {
        return NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START;
    }

    /**
     * Range content consists of siblings between the start and the end, not real children. The
     * result is null when no single matching end exists. It is this start itself when the end
     * follows it directly.
     */
    public Node getLastChild() {
        if (getRangeEnd() != null) {
            return getRangeEnd().getPreviousSibling();
        }
        return null;
    }

    public int getLevel() {
        return 2;
    }

    
    // Accessors to the underlying StructuredDocumentTag.

    /**
     * Represents the type of the structured document tag.
     */
    public int getSdtType() {
        return getSdt().getSdtType();
    }

    /**
     * Returns or sets the color value attribute.
     */
    public Color getColor() {
        return getSdt().getColor();
    }

    public void setColor(Color value) {
        getSdt().setColor(value);
    }

    /**
     * Returns the identifier of the structured document tag.
     */
    public int getId() {
        return getSdt().getId();
    }

    /**
     * Returns or sets the lock attribute.
     */
    public boolean getLockContentControl() {
        return getSdt().getLockContentControl();
    }

    public void setLockContentControl(boolean value) {
        getSdt().setLockContentControl(value);
    }

    /**
     * Returns or sets the lockStatus attribute.
     */
    public boolean getLockContents() {
        return getSdt().getLockContents();
    }

    public void setLockContents(boolean value) {
        getSdt().setLockContents(value);
    }

    /**
     * Returns or sets the showingPlcHdr attribute.
     */
    public boolean isShowingPlaceholderText() {
        return getSdt().isShowingPlaceholderText();
    }

    public void isShowingPlaceholderText(boolean value) {
        getSdt().isShowingPlaceholderText(value);
    }

    /**
     * Returns the placeholder building block.
     */
    public BuildingBlock getPlaceholder() {
        return getSdt().getPlaceholder();
    }

    /**
     * Returns or sets name of the placeholder building block.
     */
    public String getPlaceholderName() {
        return getSdt().getPlaceholderName();
    }

    public void setPlaceholderName(String value) throws Exception {
        getSdt().setPlaceholderName(value);
    }

    /**
     * Returns or sets a value that specifies a tag associated with the structured document tag.
     */
    public String getTag() {
        return getSdt().getTag();
    }

    public void setTag(String value) {
        getSdt().setTag(value);
    }

    /**
     * Returns or sets the title of the structured document tag.
     */
    public String getTitle() {
        return getSdt().getTitle();
    }

    public void setTitle(String value) {
        getSdt().setTitle(value);
    }

    /**
     * Returns the XML mapping of the structured document tag.
     */
    public XmlMapping getXmlMapping() {
        return getSdt().getXmlMapping();
    }

    /**
     * Accept the visitor. When an inheriting class receives a call to this method, it should call the VisitXXX method of the visitor
     * that is appropriate for the type of the node.
     *
     * @param visitor The visitor that will visit the node.
     * @return True if the visit processed successfully; false if the visit terminated early.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitStructuredDocumentTagRangeStart(this));
    }

    /**
     * Gets the node that represents the end of range.
     */
    public StructuredDocumentTagRangeEnd getRangeEnd() {
        // Scans from just after this node to the document's last child on every call. Nothing is
        // cached, so the cost grows with the document.
        CursorRange nodeRange = new CursorRange(this, false, getDocument().getLastChild(), true);
        return RangeEndFinder.findRangeEnd(nodeRange, getId());
    }

    /**
     * Adds the specified node to end of the current container.
     *
     * The node inserted is moved from it's original place to a new position.
     *
     * @param newChild The node to add.
     * @return The node you added.
     */
    public Node appendChild(Node newChild) throws Exception {
        // With no range end, the node goes directly after this start. Otherwise it goes directly
        // before the range end. This start must have a parent.
        Node lastChild = getLastChild() != null ? getLastChild() : this;
        return lastChild.getParentNode().insertAfter(newChild, lastChild);
    }

    final void setId(int value) {
        getSdt().setId(value);
    }

    /**
     * Reattaches the tag to this node's current document on every read, so a moved start keeps its
     * tag in step. A null tag is returned as is, and the accessors above would then throw
     * NullPointerException.
     */
    final StructuredDocumentTag getSdt() {
        if (sdt != null)
            sdt.setDocument(getDocument());

        return sdt;
    }

    final void setSdt(StructuredDocumentTag value) {
        this.sdt = value;
    }

    private StructuredDocumentTag sdt;


    final static class RangeEndFinder extends TypedNodeCollector {
        private RangeEndFinder(CursorRange nodeRange, int id) {
            super(nodeRange, rangeEndNodeTypes);
            this.nodeId = id;
        }

        /**
         * Returns the end only when exactly one matches. Zero or duplicate ends give null.
         */
        static StructuredDocumentTagRangeEnd findRangeEnd(CursorRange nodeRange, int id) {
            RangeEndFinder finder = new RangeEndFinder(nodeRange, id);
            ArrayList rangeEnds = finder.collectNodes();

            if (rangeEnds.size() == 1)
                return (StructuredDocumentTagRangeEnd) rangeEnds.get(0);
            else
                return null;
        }

        @Override
        protected final boolean matches() {
            // The cast holds because the collector only visits nodes of type 30.
            StructuredDocumentTagRangeEnd rangeEnd = (StructuredDocumentTagRangeEnd) getCurrentNode();
            return rangeEnd.getId() == nodeId;
        }

        // Node type of StructuredDocumentTagRangeEnd.
        private static int[] rangeEndNodeTypes = {30};
        private int nodeId;
    }
}
