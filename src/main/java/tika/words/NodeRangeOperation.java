package tika.words;

/**
 * Class serving as a base implementation for range-aware operations on nodes.
 */
abstract class NodeRangeOperation {
    /**
     * Classifies how the range between the nodes can be processed.
     */
    static int classifyRange(Node start, Node end, boolean nested) {
        NodeUtils.checkNode(start);
        NodeUtils.checkNode(end);

        // A single node of type 18 is classified as 3 and removed on its own.
        if ((start == end) && (start.getNodeType() == 18)) {
            return 3;
        }

        // With nested, adjacency is checked before the container test; without it, after. This
        // order decides which result wins when both tests match.
        if (nested && isSameParentAdjacent(start, end, nested)) {
            return 2;
        }

        if (isSameContainer(start, end)) {
            return 1;
        }

        // Similar calculation, non-ascending.
        if (!nested && isSameParentAdjacent(start, end, nested)) {
            return 2;
        }


        // 0 makes applyRange throw IllegalStateException.
        return 0;
    }

    /**
     * Checks whether both nodes have the same grandparent,
     * or grandparents of type 3 within parents of type 2.
     */
    private static boolean isSameContainer(Node start, Node end) {
        // Both nodes must have a grandparent.
        Node startParent = start.getParentNode().getParentNode();
        Node endParent = end.getParentNode().getParentNode();

        if (startParent == endParent) {
            return true;
        }

        if ((startParent.getNodeType() == 3) && (startParent.getParentNode().getNodeType() == 2)
                && (endParent.getNodeType() == 3) && (endParent.getParentNode().getNodeType() == 2)) {
            return true;
        }

        return false;
    }

    private static boolean isSameParentAdjacent(Node start, Node end, boolean asc) {
        Node startLeaf = NodeUtils.getRangeStartNode(start);
        Node endLeaf = NodeUtils.getRangeEndNode(end, asc);


        // A missing leaf at either end is treated as not adjacent.
        if (startLeaf == null || endLeaf == null) {
            return false;
        }

        return startLeaf.getParentNode() == endLeaf.getParentNode();
    }

    /**
     * Applies range operation.
     */
    protected final void applyRange(Node start, Node end, boolean includeFirst) throws Exception {
        // includeFirst is used both for classification and, through moveWithin, to choose the end
        // leaf.
        switch (classifyRange(start, end, includeFirst)) {
            case 1:
                moveRange(start, end);
                break;

            case 2:
                moveWithin(start, end, includeFirst);
                break;

            case 3:
                removeNode(start);
                break;

            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Moves range of nodes between ranges in the same level.
     */
    protected abstract void moveRange(Node startNode, Node endNode) throws Exception;

    /**
     * Moves range of nodes within the specified level.
     */
    private void moveWithin(Node startNode, Node end, boolean includeFirst) throws Exception {
        Node createdNotRemovedParent = NodeUtils.getRangeStartNode(startNode);
        Node removalParent = NodeUtils.getRangeEndNode(end, includeFirst);

        // Works on the leaf nodes that resolve the range, not on start and end themselves.
        removeNodes(createdNotRemovedParent, removalParent);
    }

    /**
     * Removes window of nodes with the same parent.
     */
    protected abstract void removeNodes(Node first, Node last) throws Exception;

    /**
     * Removes single-node range.
     */
    protected abstract void removeNode(Node node) throws Exception;
}
