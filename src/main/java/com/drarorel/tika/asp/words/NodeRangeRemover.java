package com.drarorel.tika.asp.words;

/**
 * Deletes instead of moving: every operation of the base class ends in node removal.
 */
final class NodeRangeRemover extends NodeRangeOperation
{
	 /**
     * Removes nodes between the specified start and end node.
     *
     * @param start     The first node to remove.
     * @param end   The last node to remove.
     * @param keepTrail    Passed on to the classification of the range.
     * @throws Exception 
     */
    static void removeNodeRange(Node start, Node end, boolean keepTrail) throws Exception
    {
        // Calls share one stateless instance; keepTrail becomes the bookmarkColumn flag of the
        // classification.
        mInstance.applyOperation(start, end, keepTrail);
    }

    private NodeRangeRemover() {}

    @Override
  protected final void removeBetween(Node start, Node end) throws Exception
    {
        Node fro = start;
        Node end2 = end;
        Node start2;
        CompositeNode startParent = start.getParentNode();
        CompositeNode endParent = end.getParentNode();

        // Three cases: same parent, parents that share a parent, or deeper separation.
        if (startParent == endParent)
        {
            removeSiblings(fro, end2);
        }
        else if (startParent.getParentNode() == endParent.getParentNode())
        {
            removeAcrossParents(fro, end2, true);
        }
        else
        {
            removeAcrossSections(fro, end2);
        }
    }

    /**
     * Trims the start parent after start and the end parent up to end, then joins the two parents.
     * When removeInclusiveEnd is false the start parent and the nodes between the parents stay.
     */
    private static void removeAcrossParents(Node start, Node end,
            boolean removeInclusiveEnd) throws Exception
    {
        CompositeNode startParent = start.getParentNode();
        CompositeNode endParent = end.getParentNode();

        /// Remove the part from the start to the end of its parent.
        removeSiblings(start, startParent.getLastChild());

        /// Remove the part from the beginning of the parent containing the end to the end node.
        removeSiblings(endParent.getFirstChild(), end);

        /// Join the start and end parents.
        NodeUtils.joinComposites(startParent, endParent);

        /// Remove the start parent and its siblings up to the end parent.
        if (removeInclusiveEnd)
        {
            removeSiblings(startParent, endParent.getPreviousSibling());
        }
    }

    /**
     * First handles the parent level, then trims and joins the grandparents, and finally removes
     * whole sections from the start section up to the one before the end section.
     */
    private void removeAcrossSections(Node start, Node end) throws Exception
    {
        CompositeNode startParent = start.getParentNode();
        CompositeNode endParent = end.getParentNode();
        CompositeNode startGrandparent = startParent.getParentNode();
        CompositeNode endGrandparent = endParent.getParentNode();

        startGrandparent.getNodeType();
        endGrandparent.getNodeType();

        CompositeNode startSection = startGrandparent.getParentNode();
        CompositeNode endSection = endGrandparent.getParentNode();

        /// Remove the part between the start and end.
        removeAcrossParents(start, end, false);

        /// Remove the nodes up to the end of the start grandparent.
        removeSiblings(startParent, startGrandparent.getLastChild());

        /// Remove the nodes from the beginning of the end grandparent up to the end parent.
        if (endParent.getPreviousSibling() != null)
        {
            // Runs only when something precedes endParent; removeSiblings needs an end it reaches
            // by walking forward.
            removeSiblings(endGrandparent.getFirstChild(), endParent.getPreviousSibling());
        }

        /// Join the start and end grandparents.
        NodeUtils.joinComposites(startGrandparent, endGrandparent);

        /// Remove the nodes from the start section up to the end section.
        removeSiblings(startSection, endSection.getPreviousSibling());
    }

    @Override
  protected final void moveNodes(Node insertAfterNode, Node lastMovedNode)
    {
        // Here "moving" means deleting the nodes from insertAfterNode through lastMovedNode.
        removeSiblings(insertAfterNode, lastMovedNode);
    }

    @Override
  protected final void removeSingle(Node singleNode)
    {
        singleNode.remove();
    }

    /**
     * Removes start through end, both included, and always removes start. end must be start or a
     * later sibling.
     */
    private static void removeSiblings(Node start, Node end)
    {
        Node next = start;
        Node current;
        do
        {
            current = next;
            next = next.getNextSibling();
            current.remove();
        }
        while (current != end);
    }

    private static NodeRangeRemover mInstance = new NodeRangeRemover();

}
