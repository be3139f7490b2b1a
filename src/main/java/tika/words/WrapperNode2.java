package tika.words;

/**
 * Base class for node wrappers.
 *
 * A wrapper node stands for another object, such as a chart or an SDT, and holds nodes for
 * parts of its text. The wrappers do not support visitors.
 */
abstract class WrapperNode2 extends CompositeNode
{
    /**
     * Initializes a new instance of the wrapper node.
     * @param doc The document.
     */
    protected WrapperNode2(Document doc)
    {
        // Binding to the wrapped object is left to subclasses. Every child must be a WrapperNode2
        // because trimChildren casts each one; text nodes end that recursion by overriding it.
        super(doc);
    }

    /**
     * Calling this method is not supported in this class.
     * This class and its descendants do not support node visitors.
     */    
    @Override
    public boolean accept(DocumentVisitor visitor)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor)
    {
        // Visitor traversal through a wrapper fails here too, not only through accept.
        throw new UnsupportedOperationException();
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Applies the text of all child wrappers to their wrapped objects.
     */
    void trimChildren()
    {
        // Recurse into all nested children.
        for (Node child = this.getFirstChild(); child != null; child = child.getNextSibling())
             ((WrapperNode2)child).trimChildren();
    }

    /**
     * Binds the wrapper to another node.
     * @param node Node to bind the wrapper to.
     */
    abstract void setNode(Node node);

    /**
     * @return Node bound to the wrapper.
     */
    abstract Node getNode();

    /**
     * @return The kind of this wrapper.
     */   
    abstract int getKind();

    /**
     * Gets the type of this node.
     */
    @Override
    public int getNodeType()
    {
        // NodeMapper checks this type before casting to a wrapper, so a subclass returning another
        // type would not be found.
        return 37;
    }
}
