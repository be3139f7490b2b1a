package tika.words;

import java.awt.Color;
import java.util.ArrayList;

/**
 Represents start of the structured document tag range.
 */
public class StructuredDocumentTagRangeStart extends Node {
    /**
     * Holds the control's properties. This node only forwards to it.
     */
    private StructuredDocumentTag structuredDocumentTag;

    /**
     Collects the range end nodes with a given id.
     */
    static final class RangeEndFinder extends NodeCollector2 {
        private RangeEndFinder(NodeRange2 range, int id) {
            super(range, rangeEndTypes);

            mId = id;
        }

        static StructuredDocumentTagRangeEnd find(NodeRange2 range, int id) {
            RangeEndFinder finder = new RangeEndFinder(range, id);
            final ArrayList ends = finder.collectAll();
            // Exactly one match is required. No match or duplicate ids both give null, so the
            // range is then treated as having no end.
            return ends.size() == 1 ? (StructuredDocumentTagRangeEnd) ends.get(0) : null;
        }

        @Override
        protected final boolean accept2() {
            // The cast holds because the collector is limited to type 30 by rangeEndTypes.
            final StructuredDocumentTagRangeEnd candidate = (StructuredDocumentTagRangeEnd) getCurrentNode();
            return candidate.getId() == mId;
        }

        private static int[] rangeEndTypes = new int[]{30};

        private int mId;
    }

    /**
     Initializes a new instance of the class.

     @param doc                   The document that the new node will belong to.
     @param structuredDocumentTag The inner structured document tag.
     */
    StructuredDocumentTagRangeStart(DocumentBase doc, StructuredDocumentTag structuredDocumentTag) {
        super(doc);
        setStructuredDocumentTag(structuredDocumentTag);
    }

    /**
     Clones the node together with its inner structured document tag.
     */
    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions options) {
        StructuredDocumentTagRangeStart clone = (StructuredDocumentTagRangeStart) super.cloneInternal(isCloneChildren, options);
        // The inner tag is cloned as well, not shared with this node.
        clone.setStructuredDocumentTag((StructuredDocumentTag) getStructuredDocumentTag().cloneInternal(isCloneChildren, options));

        // Give the cloned inner tag the original id so that the range end still matches it
        clone.getStructuredDocumentTag().setSdtId(this.getStructuredDocumentTag().getId());
        return clone;
    }

    /**
     Returns the node type.
     */
    @Override
    public int getNodeType() {
        // Type 29. The matching end reports 30.
        return 29;
    }

    /**
     Gets the node before the range end, or null when there is no range end.
     */
    public Node getLastChild() {
        // Each getRangeEnd call searches to the end of the document, and this method may call it
        // twice.
        if (getRangeEnd() != null)
            return getRangeEnd().getPreviousSibling();

        return null;
    }

    /**
     Gets the level of the structured document tag range.
     */
    public int getLevel() {
        // The level is always 2 for a range start.
        return 2;
    }

    /**
     Gets the type of the inner structured document tag.
     */
    public int getSdtType() {
        return getStructuredDocumentTag().getTypeProperties().getType();
    }

    /**
     Gets or sets the color of the inner structured document tag.
     */
    public Color getColor() {
        return getStructuredDocumentTag().getColor();
    }

    public void setColor(Color value) {
        getStructuredDocumentTag().setColor(value);
    }

    /**
     Returns id of the inner structured document tag.
     */
    public int getId() {
        return getStructuredDocumentTag().getId();
    }

    /**
     Prevents the content control of structured document tag from being deleted.
     */
    public boolean getLockContentControl() {
        return getStructuredDocumentTag().getLockContentControl();
    }

    public void setLockContentControl(boolean value) {
        getStructuredDocumentTag().setLockContentControl(value);
    }

    public boolean getLockContents() {
        return getStructuredDocumentTag().getLockContents();
    }

    public void setLockContents(boolean value) {
        getStructuredDocumentTag().setLockContents(value);
    }

    /**
     Specifies whether the placeholder text is shown.
     */
    public boolean isShowingPlaceholderText() {
        return getStructuredDocumentTag().isShowingPlaceholderText();
    }

    public void isShowingPlaceholderText(boolean value) {
        getStructuredDocumentTag().isShowingPlaceholderText(value);
    }

    /**
     Gets building block of the structured document tag placeholder.
     This property is read only.
     */
    public BuildingBlock getPlaceholder() {
        return getStructuredDocumentTag().getPlaceholder();
    }

    /**
     Gets or sets name of the structured document tag placeholder.
     */
    public String getPlaceholderName() {
        return getStructuredDocumentTag().getPlaceholderName();
    }

    public void setPlaceholderName(String value) throws Exception {
        getStructuredDocumentTag().setPlaceholderName(value);
    }

    /**
     Returns string representing a free form tag placed on the control.
     */
    public String getTag() {
        return getStructuredDocumentTag().getTag();
    }

    public void setTag(String value) {
        getStructuredDocumentTag().setTag(value);
    }

    /**
     Returns string representing caption associated with the structured document tag.
     */
    public String getTitle() {
        return getStructuredDocumentTag().getTitle();
    }

    public void setTitle(String value) {
        getStructuredDocumentTag().setTitle(value);
    }

    /**
     Gets object that defines the XML mapping for the custom XML data item associated with the inner structured document tag.
     */
    public XmlMapping getXmlMapping() {
        return getStructuredDocumentTag().getXmlMapping();
    }

    /**
     Accepts a visitor.

     <p>Calls {@link DocumentVisitor#visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart)}.</p>
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitStructuredDocumentTagRangeStart(this));
    }

    /**
     Gets the end node of this structured document tag range.
     Returns null unless exactly one matching end node is found.
     */
    public StructuredDocumentTagRangeEnd getRangeEnd() {
        // Searches from this node to the document's last child for an end with the same id. This
        // is null when the end is missing or not unique.
        final StructuredDocumentTagRangeEnd end = RangeEndFinder.find(new NodeRange2(this, false,
                getDocument().getLastChild(), true), getId());

        return end;
    }

    /**
     Inserts the specified node after the last child, or after this node when there is none.

     @return The appended node.
     */
    public Node appendChild(Node newChild) throws Exception {
        // The new node becomes a sibling in this node's parent, just before the range end. With no
        // end, it goes directly after this node.
        Node joinPoint = getLastChild() != null ? getLastChild() : this;
        return joinPoint.getParentNode().insertAfter(newChild, joinPoint);
    }

    /**
     Sets SDT Id.
     */
    final void setId(int id) {
        getStructuredDocumentTag().setId(id);
    }

    final StructuredDocumentTag getStructuredDocumentTag() {
        // The inner tag is pointed at this node's current document on every access, so it follows
        // the node when the node changes documents.
        if (structuredDocumentTag != null)
            structuredDocumentTag.setDocumentFrom(getDocument());

        return structuredDocumentTag;
    }

    final void setStructuredDocumentTag(StructuredDocumentTag value) {
        // Stores the tag as given. The document is set on the next get.
        structuredDocumentTag = value;
    }
}
