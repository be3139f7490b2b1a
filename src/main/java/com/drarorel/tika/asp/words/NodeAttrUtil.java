/*
 * Static helpers that find the attribute collection holding a node's direct formatting, and use
 * that collection to test the node for revisions.
 */
package com.drarorel.tika.asp.words;

/**
 * The attribute collection a node keeps its own formatting and revisions in.
 */
final class NodeAttrUtil
{
    /**
     * Holds static members only.
     */
    private NodeAttrUtil()
    {
    }

    /**
     * The run properties of an inline node, the paragraph properties of a paragraph, the section
     * properties of a section and the row properties of a row; null for any other node.
     */
    static WordAttrCollection getAttrs(Node node)
    {
        if (node == null)
            return null;
        // The MarkerNode test comes before the node type switch, so any MarkerNode gets its run
        // properties whatever its node type.
        MarkerNode inline = NodeUtils.tryCast(node, MarkerNode.class);
        if (inline != null)
            return inline.getRunPr_IInline();
        switch (node.getNodeType())
        {
            case NodeType.PARAGRAPH:
                return ((Paragraph) node).getParagraphProperties();
            case NodeType.SECTION:
                return ((Section) node).getSectionProperties();
            case NodeType.ROW:
                return ((Row) node).getRowProperties();
            default:
                return null;
        }
    }

    /** True for a node whose own attributes already carry a revision. */
    static boolean isFlagged(Node node)
    {
        WordAttrCollection attrs = getAttrs(node);
        // Null nodes and node types without a collection give false rather than failing.
        return attrs != null && attrs.hasRevisions();
    }
}
