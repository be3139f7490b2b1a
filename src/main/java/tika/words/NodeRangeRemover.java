package tika.words;

/**
 * Removes nodes of the specified range.
 */
final class NodeRangeRemover extends NodeRangeOperation {
    /**
     * Removes the nodes of the specified range.
     */
    static void moveNodes(Node startInc, Node endInc, boolean includeFirst) throws Exception {
        // includeFirst also acts as the nested flag when the range is classified.
        NodeRangeRemover.INSTANCE.applyRange(startInc, endInc, includeFirst);
    }

    /**
     * Helper singleton class, as the range is specified at method call.
     */
    private NodeRangeRemover() {
    }

    /**
     * Implements generic content-aware subtree removal.
     */
    @Override
    protected final void moveRange(Node firstNode, Node lastNode) throws Exception {
        // Handle simplest case first:
        // Both nodes share the same parent.
        CompositeNode firstNodeContainer = firstNode.getParentNode();
        CompositeNode lastNodeContainer = lastNode.getParentNode();

        // When both nodes share one parent, the whole span is removed, both ends included.
        if (firstNodeContainer == lastNodeContainer) {
            Node first = firstNode, last = lastNode;
            removeSiblings(first, last);
            return;
        }

        if (firstNodeContainer.getParentNode() == lastNodeContainer.getParentNode()) {
            moveAcrossParents(firstNode, lastNode, true);
            return;
        }

        // Thus, nested container cleaning is required.
        moveNested(firstNode, lastNode);
    }

    private static void moveAcrossParents(Node firstNode, Node lastNode, boolean embrace) throws Exception {
        CompositeNode startContainer = firstNode.getParentNode();
        CompositeNode endContainer = lastNode.getParentNode();

        // Remove from the first node to the end of its parent,
        // and from the start of the last node's parent to the last node.
        removeSiblings(firstNode, startContainer.getLastChild());
        removeSiblings(endContainer.getFirstChild(), lastNode);

        // After trimming, the two containers are merged.
        NodeUtils.mergeContainers(startContainer, endContainer);
        if (embrace) {
            // startContainer and every sibling up to endContainer are removed; endContainer itself
            // is kept.
            removeSiblings(startContainer, endContainer.getPreviousSibling());
        }
    }

    private void moveNested(Node startNode, Node endNode) throws Exception {
        CompositeNode firstNodeContainer = startNode.getParentNode();
        CompositeNode lastNodeContainer = endNode.getParentNode();
        CompositeNode firstNodeContainerParent = firstNodeContainer.getParentNode();
        CompositeNode lastNodeContainerParent = lastNodeContainer.getParentNode();
        firstNodeContainerParent.getNodeType();
        lastNodeContainerParent.getNodeType();

        CompositeNode ancestor = firstNodeContainerParent.getParentNode();
        CompositeNode walker = lastNodeContainerParent.getParentNode();

        // Move across nested content of the first sibling
        moveAcrossParents(startNode, endNode, false);

        // Remove start of the first parent-level siblings
        removeSiblings(firstNodeContainer, firstNodeContainerParent.getLastChild());

        // Remove end of the last parent-level siblings
        if (lastNodeContainer.getPreviousSibling() != null) {
            // When lastNodeContainer is the first child, nothing precedes it and this step is
            // skipped.
            removeSiblings(lastNodeContainerParent.getFirstChild(), lastNodeContainer.getPreviousSibling());
        }

        NodeUtils.mergeContainers(firstNodeContainerParent, lastNodeContainerParent);

        removeSiblings(ancestor, walker.getPreviousSibling());
    }

    @Override
    protected final void removeNodes(Node node1, Node node2) {
        removeSiblings(node1, node2);
    }

    @Override
    protected final void removeNode(Node node) {
        node.remove();
    }

    /**
     * Removes a node and its following siblings up to and including the last node.
     *
     * @param node1 First node in the range.
     * @param node2 Last node in the range.
     */
    private static void removeSiblings(Node node1, Node node2) {
        // Both ends are included and node1 is always removed. node2 must follow node1 in the same
        // sibling chain, or the loop runs past the last sibling.
        Node bound = node2;
        Node current = node1;
        Node reclaim;
        do {
            reclaim = current;
            current = current.getNextSibling();
            reclaim.remove();
        } while (reclaim != bound);
    }

    /**
     * The singleton holds no state, since each call passes its own range.
     */
    private static NodeRangeRemover INSTANCE = new NodeRangeRemover();
}
