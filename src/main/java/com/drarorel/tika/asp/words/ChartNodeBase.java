/*
 * Base for synthetic wrapper nodes that stand in for a chart, a structured document tag or their
 * text parts. All of them report the SYSTEM node type. They refuse visitors. Subclasses tell
 * NodeMirror which real node they wrap and which kind number they are, and they pass
 * trailing-character stripping down the tree.
 */
package com.drarorel.tika.asp.words;

abstract class ChartNodeBase extends CompositeNode {
    protected ChartNodeBase(Document document)
    {
        super(document);
    }
    
    @Override
    public boolean accept(DocumentVisitor visitor)
    {
        // These synthetic trees are never walked by a DocumentVisitor; any attempt throws.
        throw new UnsupportedOperationException();
    }
    
    @Override
    final int visitStart(DocumentVisitor visitor)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    final int visitEnd(DocumentVisitor visitor)
    {
        throw new UnsupportedOperationException();
    }
    
    void stripTrailingCharacter()
    {
        // Each child must itself be a ChartNodeBase, which the subclasses' isValidChild rules
        // ensure; text leaves override this.
        for (Node child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
            ((ChartNodeBase)child).stripTrailingCharacter();
        }
    }
    
    abstract void setWrappedNode(Node p0);
    
    abstract Node getWrappedNode();
    
    abstract int getNodeKind();
    
    @Override
    public int getNodeType()
    {
        // NodeMirror.toWrapper tests for SYSTEM before casting, so this value is how wrappers are
        // told apart from real nodes.
        return NodeType.SYSTEM;
    }
}
