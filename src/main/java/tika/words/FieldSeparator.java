package tika.words;

/**
 * Represents a node in the document tree where the result of a field begins.
 */
public class FieldSeparator extends FieldChar {
    /**
     * Creates a field separator node in the document.
     * 
     * @param doc
     *            The document to which this node belongs.
     */
    FieldSeparator(DocumentBase doc, PropertyCollection2 rawProperties, int cloneTypes) {
        super(doc, '\u0014', rawProperties, cloneTypes);
    }

    /**
     * Creates a field separator node in the document.
     * 
     * @param doc
     *            The document to which this node belongs.
     */
    FieldSeparator(DocumentBase doc, PropertyCollection2 rawProperties, int cloneTypes, OleEmbeddedEntry oleObject) {
        // Only this constructor sets oleObject. Nodes built with the other constructor keep it
        // null.
        super(doc, '\u0014', rawProperties, cloneTypes);
        this.oleObject = oleObject;
    }

    /**
     * Gets the node type of the node.
     */
    @Override
    public int getNodeType() {
        return 23;
    }

    /**
     * Returns the ole object for this ole link.
     * 
     * @return The ole object or Null.
     */
    final OleEmbeddedEntry getOleObject() {
        // Null unless the node was created with an OLE entry.
        return oleObject;
    }

    /**
     * Accepts a visitor.
     * 
     * @see DocumentVisitor#visitFieldSeparator
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return visitorActionToBool(visitor.visitFieldSeparator(this));
    }

    /** @category 非公开成员 */
    private OleEmbeddedEntry oleObject = null;
}
