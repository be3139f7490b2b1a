package com.drarorel.tika.asp.words;

abstract class NodeRangeOperation
{
	 /**
     * Classifies the range between start and end: 3 when both are the same node of type 18,
     * 2 when their blocks share a parent, 1 when they are on the same level, 0 otherwise.
     */
    static int classify(Node start, Node end, boolean bookmarkColumn)
    {
    	// Both nodes must be non-null.
    	java.util.Objects.requireNonNull(start);
		java.util.Objects.requireNonNull(end);
			
        if (start == end && start.getNodeType() == NodeType.SHAPE)
        {
            return 3;
        }

        // bookmarkColumn decides the order of checks. When true, an inclusive same-parent match
        // wins over same-level. When false, same-level is checked first and same-parent uses a
        // non-inclusive block start.
        if (bookmarkColumn && isSameParent(start, end, true))
        {
            return 2;
        }

        /// If the nodes are at the same level in the document, then we can delete between them.
        if (isSameLevel(start, end))
        {
            return 1;
        }

        if (!bookmarkColumn && isSameParent(start, end, false))
        {
            return 2;
        }

        return 0;
    }

    /**
     * True if the grandparents of both nodes are the same, or are both of type 3 with a parent of type 2.
     */
    private static boolean isSameLevel(Node start, Node end)
    {
        // Both nodes need a parent and a grandparent.
        Node gcStart = start.getParentNode().getParentNode();
        Node gcEnd = end.getParentNode().getParentNode();

        if (gcStart == gcEnd)
        {
            return true;
        }

        // Different grandparents still count as the same level when both have type 3 and their
        // parents have type 2.
        if (gcStart.getNodeType() == NodeType.BODY && gcStart.getParentNode().getNodeType() == NodeType.SECTION
                && gcEnd.getNodeType() == NodeType.BODY && gcEnd.getParentNode().getNodeType() == NodeType.SECTION)
        {
            return true;
        }
        return false;
    }

    private static boolean isSameParent(Node start, Node end, boolean inclusive)
    {
        Node blockEnd = NodeUtils.findBlockEnd(start);
        Node blockStart = NodeUtils.findBlockStart(end, inclusive);

        // If either block boundary is missing, the nodes do not share a parent.
        if (blockEnd != null && blockStart != null)
        {
            if (blockEnd.getParentNode() == blockStart.getParentNode())
            {
                return true;
            }
        }

        return false;
    }


    /**
     * isAccept is passed both to classify and to the block-start search in dispatchMove.
     */
    protected final void applyOperation(Node start, Node end, boolean isAccept) throws Exception
    {
        switch (classify(start, end, isAccept))
        {
            case 1:
                removeBetween(start, end);
                break;
            case 2:
                dispatchMove(start, end, isAccept);
                break;
            case 3:
                removeSingle(start);
                break;

            default:
                // Classification 0 throws before anything is removed.
                throw new IllegalStateException();
        }
    }

    protected abstract void removeBetween(Node start, Node end) throws Exception;

    private void dispatchMove(Node start, Node end, boolean isAccept) throws Exception
    {
        /// Process the nodes from the block end after start to the block start before end.
        Node rumper = NodeUtils.findBlockEnd(start);
        Node kept = NodeUtils.findBlockStart(end, isAccept);

        moveNodes(rumper, kept);
    }

    protected abstract void moveNodes(Node rumper, Node kept) throws Exception;

    protected abstract void removeSingle(Node single) throws Exception;

}
