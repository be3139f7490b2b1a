package com.drarorel.tika.asp.words;

/**
 * Represents an end of a structured document tag range.
 */
public class StructuredDocumentTagRangeEnd extends Node {
    /**
     * Initializes a new instance of the StructuredDocumentTagRangeEnd class.
     *
     * @param doc    The parent document.
     * @param rangeStartId The identifier of the corresponding range start.
     */
    StructuredDocumentTagRangeEnd(DocumentBase doc, int rangeStartId) {
        super(doc);
        // The end is paired with its range start only by this id. RangeEndFinder matches on
        // equality.
        this.nodeId = rangeStartId;
    }

    /**
     * Gets the type of the node.
     */
    @Override
    public int getNodeType() {
        // RangeEndFinder searches for this code. Changing it would stop range starts from finding
        // their end.
        return NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END;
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
        return visitorActionToBool(visitor.visitStructuredDocumentTagRangeEnd(this));
    }

    /**
     * An identifier of the structured document tag this range end belongs to.
     */
    public int getId() {
        return nodeId;
    }

    /**
     * Changing the id without changing the start's id breaks the pairing.
     */
    final void setIdInternal(int value) {
        this.nodeId = value;
    }

    private int nodeId;
}
