package com.drarorel.tika.asp.words;

/// <summary>
/// Records a node together with its siblings and parent at the time of creation.
/// </summary>
final class NodeSnapshot
{
    /// <summary>
    /// Creates a snapshot of a node without a structured document tag.
    /// </summary>
    NodeSnapshot(Node node, boolean isInline)
    {
        this(node, isInline, null, null);
    }

    /// <summary>
    /// Creates a snapshot of a node, an inline flag, a structured document tag, and a displacing node.
    /// </summary>
    NodeSnapshot(Node node, boolean isInline, StructuredDocumentTag structuredDocTag, Node displacingNode)
    {
        // Siblings and parent are read here once, so the getters keep returning them as they were
        // even after the node moves.
        this.node = node;
        this.previousSibling = node.getPreviousSibling();
        this.nextSibling = node.getNextSibling();
        this.parentNode = node.getParentNode();
        this.marked = isInline;
        this.structuredTag = structuredDocTag;
        this.displacingNode = displacingNode;
        // Displaced needs a displacing node that lies under structuredDocTag; without a displacing
        // node it is always false.
        this.displaced = (displacingNode != null && displacingNode.hasAncestorNode(structuredDocTag));
    }

    final Node getNode() {
        return this.node;
    }

    final boolean isMarked() {
        return this.marked;
    }

    final StructuredDocumentTag getStructuredTag() {
        return this.structuredTag;
    }

    final Node getDisplacingNode() {
        return this.displacingNode;
    }

    /// <summary>
    /// Displacement of the displacing node, or 2 when there is no displacing node.
    /// </summary>
    final int getDisplacementType() {
        // The displacing node must implement DisplacedByCustomXmlAware, or this cast throws
        // ClassCastException.
        if (this.displacingNode != null)
            return ((DisplacedByCustomXmlAware)this.displacingNode).getDisplacedByCustomXml();

        return 2;
    }

    final boolean isDisplaced() {
        return this.displaced;
    }

    final Node getPreviousSibling() {
        return this.previousSibling;
    }

    final Node getNextSibling() {
        return this.nextSibling;
    }

    final CompositeNode getParentNode() {
        return this.parentNode;
    }

    private Node node;
    private boolean marked;
    private StructuredDocumentTag structuredTag;
    private Node displacingNode;
    private boolean displaced;
    private Node previousSibling;
    private Node nextSibling;
    private CompositeNode parentNode;

}
