package tika.words;

/**
 Represents end of the structured document tag range.
 */
public class StructuredDocumentTagRangeEnd extends Node {
    /**
     Initializes a new instance of the class.

     @param doc The document that the new node will belong to.
     */
    StructuredDocumentTagRangeEnd(DocumentBase doc, int id) {
        super(doc);
        // Must equal the id of the matching range start, because RangeEndFinder pairs the two by
        // this value.
        mId = id;
    }

    /**
     Returns the node type.
     */
    @Override
    public int getNodeType() {
        // Type 30 is the one RangeEndFinder searches for.
        return 30;
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitStructuredDocumentTagRangeEnd(this));
    }

    public int getId() {
        return mId;
    }

    /**
     Sets SDT Id.
     */
    final void setIdInternal(int value) {
        mId = value;
    }

    private int mId;
}
