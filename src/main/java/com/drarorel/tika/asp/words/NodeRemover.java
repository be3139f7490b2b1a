package com.drarorel.tika.asp.words;

import java.util.ArrayList;


/**
 * Walks the range and collects each leaf and each exited composite. It removes them only after the
 * walk ends, then joins the composites it entered whose content was only partly removed.
 */
class NodeRemover extends RangeNodeWalker
{
	  /**
     * Removes the start node and its following siblings up to, but not including, the end node.
     *
     * @param startNode   First node to delete.
     * @param endNode     Node where the removal stops; it is kept.
     */
    static void removeBetween(Node startNode, Node endNode)
    {
        // Both nodes must share a parent. A null end removes startNode and every sibling after it.
        if (endNode != null && endNode.getParentNode() != startNode.getParentNode())
        {
            throw new IllegalArgumentException("Start and end nodes must have the same parent.");
        }

        while (startNode != endNode)
        {
            // Read the next sibling before removing the current node, so the loop continues from
            // the node's old position.
            Node nextSibling = startNode.getNextSibling();
            startNode.remove();
            startNode = nextSibling;
        }
    }

    /**
     * Removes the nodes from start to end, both included.
     *
     * @param start      Begin node to delete.
     * @param end        End node to delete.
     * @throws Exception 
     */
    static void removeInclusive(Node start, Node end) throws Exception
    {
        removeRange(start, true, end, true);
    }

    /**
     * Removes the range of nodes.
     *
     * @param start   Begin node for the range.
     * @param isStartInclusive     True to include the specified node.
     * @param end       End node for the range.
     * @param isEndInclusive     True to include the specified node.
     * @throws Exception 
     */
    static void removeRange(Node start,
            boolean isStartInclusive,
            Node end,
            boolean isEndInclusive) throws Exception
    {
        removeRangeJoined(start, isStartInclusive, end, isEndInclusive, 1);
    }

    /**
     * Removes the range of nodes.
     *
     * @param start    Begin node for the range.
     * @param isStartInclusive     True to include the specified node.
     * @param end    End node for the range.
     * @param isEndInclusive     True to include the specified node.
     * @param joinMode      0 to join nothing, 1 to join with the previous node, 2 to join with the next node.
     * @throws Exception 
     */
    static void removeRangeJoined(Node start,
            boolean isStartInclusive,
            Node end,
            boolean isEndInclusive,
            int joinMode) throws Exception
    {
        // The public entry points never handle table columns; only execute callers can pass true.
        execute(new CursorRange(start, isStartInclusive, end, isEndInclusive), joinMode, false);
    }

    static void execute(CursorRange range, int joinMode, boolean tableColumn) throws Exception
    {
        NodeRemover op = new NodeRemover(range, joinMode, tableColumn);
        try
        {
            op.run();
        }
        finally
        {
        }
    }

    NodeRemover(CursorRange range, int joinMode, boolean tableColumn)
    {
        super(range);
        // Ranges with a column ancestor are rejected here, even when tableColumn is true.
        if (range.hasColumnAncestor())
        {
            throw new IllegalArgumentException(
                    "Table column bookmark range removal is not supported.\r\nParameter name: range");
        }

        mJoinMode = joinMode;
        mTableColumn = tableColumn;
    }

    /**
     * Order matters: nothing is removed while walking, so the walk sees an unchanged tree. Joining
     * comes last because it skips composites whose parent became null during removal.
     */
    final void run() throws Exception
    {
        /// Collect nodes while walking the range.
        this.walk();
        /// Remove all nodes.
        removeCollected();
        /// Join blocks after removing the nodes.
        applyJoinMode(mJoinMode);
    }

    /**
     * Removes nodes collected walking through the range.
     */
    private void removeCollected()
    {
        // Nodes are removed in the order the walk collected them.
        for (Node node : mNodesToRemove)
        {
            node.remove();
        }
    }

    /**
     * Joins blocks after removing the nodes.
     * @throws Exception 
     */
    final void applyJoinMode(int joinMode) throws Exception
    {
        // An invalid mode throws only after the collected nodes are already removed.
        switch (joinMode)
        {
        case 0:
            break;
        case 1:
            joinWithPreviousNode();
            break;
        case 2:
            joinWithNextNode();
            break;
        default:
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: joinMode");
        }
    }

    /**
     * Joins the last nodes with the nodes before start.
     * @throws Exception 
     */
    private void joinWithPreviousNode() throws Exception
    {
        // Composites are joined in the order they were entered.
        for (CompositeNode node0 : mCompositesToJoin)
        {
            CompositeNode nodeLastToJoin = node0; /// Node which contains the content to join with the previous node.

            /// Joining may not be possible because the node to join was completely deleted.
            if (nodeLastToJoin.getParentNode() == null)
            {
                continue;
            }

            /// Get the node which should have content merged to it.
            Node nodePrev = nodeLastToJoin.getLayoutLevel() != 6 ? nodeLastToJoin.getPreviousNonMarkupSibling() : nodeLastToJoin.getPreviousSibling();

            /// Joining might be not possible because the previous node was completely deleted.
            if (nodePrev != null && !(nodePrev.getNodeType() == NodeType.TABLE || nodeLastToJoin.getNodeType() == NodeType.TABLE || nodePrev.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG))
            {
                /// If nodePrev is not a composite node then its parent receives the content.
                CompositeNode parentNext = nodePrev.isComposite() ? (CompositeNode) nodePrev : nodePrev.getParentNode();
                // Content is inserted after this node. For a composite nodePrev that is its last
                // child; otherwise it is nodePrev itself.
                Node posNext = nodePrev.isComposite() ? ((CompositeNode)nodePrev).getLastChild() : nodePrev;

                /// If the nodes crossed section boundaries then we need to copy headers/footers to the
                /// remaining document.
                if (nodeLastToJoin.getNodeType() == NodeType.SECTION)
                {
                    ((Section)parentNext).getBody().moveRangeAfter(((Section)nodeLastToJoin).getBody().getFirstChild(), null, ((Section)parentNext).getBody().getLastChild());
                    // Headers and footers are copied only when a section follows the joined one.
                    if (((Section)nodeLastToJoin).getNextSibling() != null)
                    {
                        copyHeadersFooters((Section)nodeLastToJoin, (Section)((Section)nodeLastToJoin).getNextSibling());
                    }
                }
                /// Otherwise move the children of the node after the insertion position.
                else
                {
                    parentNext.moveRangeAfter(nodeLastToJoin.getFirstChild(), null, posNext);

                    // The siblings skipped as markup when finding nodePrev are also moved after
                    // posNext.
                    if (nodeLastToJoin.getLayoutLevel() != 6)
                    {
                        parentNext.moveRangeAfter(nodeLastToJoin.getPreviousNonMarkupSibling().getNextSibling(), nodeLastToJoin, posNext);
                    }
                }
                // The node's content has been moved out, so the emptied node is dropped.
                nodeLastToJoin.remove();
            }
        }
    }

    /**
     * Joins the nodes before start into the last nodes.
     * @throws Exception 
     */
    private void joinWithNextNode() throws Exception
    {
        for (CompositeNode node0 : mCompositesToJoin)
        {
            CompositeNode nodeLastToJoin = node0;
            // This is the reverse of joinWithPreviousNode: the previous node's content moves into
            // this node, and the previous node is removed.
            Node nodePrev = nodeLastToJoin.getLayoutLevel() != 6 ? nodeLastToJoin.getPreviousNonMarkupSibling() : nodeLastToJoin.getPreviousSibling();

            // Skip nodes that were already removed, and nodes with no composite before them to join.
            if (nodeLastToJoin.getParentNode() == null || nodePrev == null || !nodePrev.isComposite())
            {
                continue;
            }

            CompositeNode parentNext = (CompositeNode)nodePrev;

            if (nodeLastToJoin.getNodeType() == NodeType.SECTION)
            {
                /// Move the content of the previous section before the content of this section.
                ((Section)nodeLastToJoin).getBody().moveRangeBefore(((Section)parentNext).getBody().getFirstChild(), null, ((Section)nodeLastToJoin).getBody().getFirstChild());
                copyHeadersFooters((Section)parentNext, (Section)nodeLastToJoin);
            }
            else
            {
                if (nodeLastToJoin.getLayoutLevel() != 6)
                {
                    // Order matters. The siblings between parentNext and this node go to the front
                    // first. The next line then puts parentNext's children before them, so
                    // parentNext's content ends up first.
                    nodeLastToJoin.moveRangeBefore(parentNext.getNextSibling(), nodeLastToJoin, nodeLastToJoin.getFirstChild());
                }
                nodeLastToJoin.moveRangeBefore(parentNext.getFirstChild(), null, nodeLastToJoin.getFirstChild());
            }
            // parentNext has been emptied into nodeLastToJoin.
            parentNext.remove();
        }
    }

    /**
     * Fills only the slots in blockEndSection that are missing or linked to the previous section.
     * Headers and footers that differ are left untouched.
     */
    private static void copyHeadersFooters(Section endSection, Section blockEndSection) throws Exception
    {
        // Loops over an array snapshot, because each hf is added to another collection inside the
        // loop.
        for (HeaderFooter hf0 : endSection.getHeadersFooters().toArray())
        {
            HeaderFooter hf = hf0;
            HeaderFooter destHeaderFooter = blockEndSection.getHeadersFooters().getByHeaderFooterType(hf.getHeaderFooterType());
            /// If the destination does not already have headers/footers then copy to the end node. Also
            /// do not overwrite any different headers/footers already in the end node.
            if (destHeaderFooter == null || destHeaderFooter.isLinkedToPrevious())
            {
                if (destHeaderFooter != null)
                {
                    // The linked entry is removed first, so the section keeps one header/footer
                    // per type.
                    destHeaderFooter.remove();
                }
                blockEndSection.getHeadersFooters().add(hf);
            }
        }
    }

    /**
     * While suspended, leaves and exited composites are not collected. onCompositeEnter still
     * records composites to join.
     */
    protected final void _suspend() { mSuspended = true; }
    protected final void _resume() { mSuspended = false; }

    @Override
    protected final void onCompositeExit()
    {
        if (mSuspended)
        {
            return;
        }

        /// At the table column boundary of the range start only the nested content is collected.
        if (isTableColumnBoundary(getCurrentNode()))
        {
            // The boundary node itself is kept. The loop follows the chain of first significant
            // children and collects the siblings after each one. It stops at a non-composite child
            // or at layout level 6.
            CompositeNode startParent = (CompositeNode)getCurrentNode();

            /// Descend through the first significant children, collecting the siblings that follow them.
            Node fc;
            while ((fc = startParent.getFirstSignificantChild()) != null && fc.isComposite() && fc.getLayoutLevel() != 6)
            {
                startParent = (CompositeNode)fc;
                for (Node node = fc.getNextSibling(); node != null; node = node.getNextSibling())
                {
                    com.drarorel.tika.asp.words.internal.NodeUtils.add(mNodesToRemove, node);
                }
            }

            /// Collect any nodes left in the innermost node to remove.
            for (Node node : (CompositeNode<Node>) startParent)
            {
                com.drarorel.tika.asp.words.internal.NodeUtils.add(mNodesToRemove, node);
            }
        }
        else
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mNodesToRemove, getCurrentNode());
        }
    }

    /**
     * True if table columns are handled, the range start is at a table column outside the page
     * layout level and the node is its next non-markup sibling.
     */
    private boolean isTableColumnBoundary(Node node)
    {
        Node startPos = getRange().getStartPosition().getNode();
        // All four conditions must hold; when mTableColumn is false there is never a boundary.
        return (mTableColumn && NodeUtils.isAtTableColumn(startPos) && startPos.getNextNonMarkupSibling() == node
            && startPos.getLayoutLevel() != 6);
    }

    @Override
    protected final void onCompositeEnter()
    {
        if (isTableColumnBoundary(getCurrentNode()))
        {
            /// Nothing to join at the table column boundary.
        }
        else
        {
            // Every entered composite is listed; joinWithPreviousNode later skips those that were
            // removed.
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mCompositesToJoin, (Object) (CompositeNode)getCurrentNode());
        }
    }

    @Override
    protected void onLeaf()
    {
        if (mSuspended)
        {
            return;
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.add(mNodesToRemove, getCurrentNode());
    }

    /**
     * Nodes are removed in this order after the walk.
     */
    private ArrayList<Node> mNodesToRemove = new ArrayList<>();
    private ArrayList<CompositeNode> mCompositesToJoin = new ArrayList<>();
    private int mJoinMode;
    private boolean mTableColumn;
    private boolean mSuspended;

}
