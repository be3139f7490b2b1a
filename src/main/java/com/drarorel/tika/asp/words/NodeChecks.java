/*
 * Static position tests on a document node's later siblings and on a layout part's container.
 */
package com.drarorel.tika.asp.words;

/**
 * Tests on document and layout nodes shared by the node walkers and the layout nodes.
 */
final class NodeChecks
{
    private NodeChecks()
    {
    }

    /**
     * True for a table cell or row that ends its parent: the last cell of a row, which holds the
     * row's end mark, or the last row of a table. Markup nodes after it do not count.
     */
    static boolean isEndMarker(Node node)
    {
        // A node without a parent is never an end.
        if (node == null || node.getParentNode() == null)
            return false;
        Node next = node.getNextSibling();
        // Example: a cell followed only by markup nodes counts as the last; a cell followed by
        // another cell does not.
        while (next != null && NodeUtils.isMarkupNode(next))
            next = next.getNextSibling();
        return next == null;
    }

    /** True for a layout part that stands in a container, so its neighbours can be reached. */
    static boolean isAttached(DocumentPart part)
    {
        return part != null && part.getContainer() != null;
    }
}
