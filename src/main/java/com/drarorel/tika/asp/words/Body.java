package com.drarorel.tika.asp.words;

/**
 Represents the main text portion of a Section in the document.
 */
public class Body extends Story {
    /**
     Initializes a new instance of the Body class for the specified document.

     @param doc Document that owns this body.
     */
    public Body(DocumentBase doc) {
        // Every body passes story type 1 to Story.
        super(doc, 1);
    }

    /**
     Returns the node type of a body.
     */
    @Override
    public int getNodeType() {
        return NodeType.BODY;
    }

    /**
     Returns the parent Section of this Body.
     */
    public Section getParentSection() {
        // With no parent this returns null. A parent that is not a Section makes the cast throw
        // ClassCastException.
        return (Section) getParentNode();
    }

    /**
     Accepts a visitor.

     @param visitor The document visitor that visits the document tree.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    /**
     Determines whether the specified node is a valid child of this node.

     @param node Node to check.
     @return True when the node is a valid child; otherwise false.
     */
    @Override
    final boolean isValidChild(Node node) {
        // Node types 29 and 30 are always accepted here; every other type is judged by Story's
        // rules.
        if (node.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START || node.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END) {
            return true;
        } else {
            return super.isValidChild(node);
        }
    }

    /**
     Calls the corresponding visit method of the DocumentVisitor interface.

     @param visitor The visitor that will visit the node.
     @return The action returned by the visitor.
     */
    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitBodyStart(this);
    }

    /**
     Calls the corresponding visit method of the DocumentVisitor interface.

     @param visitor The visitor that will visit the node.
     @return The action returned by the visitor.
     */
    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitBodyEnd(this);
    }

    /**
     Ensures the body holds its minimum required content.
     */
    public void ensureMinimum() throws Exception {
        // All the work is done by StyleUtils.ensureMinimum, and its exceptions propagate to the
        // caller.
        StyleUtils.ensureMinimum(this);
    }
}
