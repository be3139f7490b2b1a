package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Removes nodes between the specified range of a document tree.
 */
class NodeRemover extends CompositeWalker {
    /**
     * Removes a node and its following siblings up to the end node.
     *
     * @param start The first node in the range to remove.
     * @param end The node to stop at, which is not removed; null removes all following siblings.
     */
     static void removeNodesBetween(Node start, Node end) {
        // The nodes must be siblings.
        if (end != null && (end.getParentNode() != start.getParentNode())) {
            // Without this check a non-null end under another parent would never be reached, and
            // the loop below would run off the end of the sibling chain.
            throw new IllegalArgumentException("Start and end nodes must have the same parent.");
        }

        Node curNode = start;

        // The end node is kept. A null end removes every following sibling, and start equal to end
        // removes nothing.
        while (curNode != end) {
            // The next sibling is read before removal, so the walk goes on from where the removed
            // node used to be.
            Node nextNode = curNode.getNextSibling();

            curNode.remove();
            curNode = nextNode;
        }
    }

    /*
     * Removes the range between the specified nodes.
     */
     static void removeRange(Node startBmk, Node endBmk) throws Exception {
        // Both flags are passed as true.
        removeRangeWith(startBmk, true, endBmk, true);
    }

    /*
     * Removes the range between the specified nodes and joins the remaining nodes with the previous ones.
     */
     static void removeRangeWith(Node startBmk, boolean reclaim, Node endBmk, boolean include) throws Exception {
        // Joins with the previous nodes by default.
        int joinMode = 1;

        // Mode 1 selects joinWithPrevious in applyJoinMode.
        removeRangeInMode(startBmk, reclaim, endBmk, include, joinMode);
    }

    static void removeRangeInMode(Node startBmk, boolean reclaim, Node endBmk, boolean include, int joinMode) throws Exception {
        FieldRange fr = new FieldRange(startBmk, reclaim, endBmk, include);

        // With roaming false, isBookmarkBoundary never returns true, so every composite in the
        // range is collected whole.
        runRemoval(fr, joinMode, false);
    }

    /**
     * Creates a remover for the specified range and join mode and runs it.
     */
    static void runRemoval(FieldRange range, int joinMode, boolean roaming) throws Exception {
        NodeRemover remover = new NodeRemover(range, joinMode, roaming);
        remover.applyRemoval();
    }

    /**
     * Creates a node remover instance.
     */
    NodeRemover(FieldRange range, int joinMode, boolean roaming) {
        super(range);
        // Thrown before any walk, so the document is left untouched.
        if (range.hasColumnAncestor()) {
            throw new IllegalArgumentException("Table column bookmark range removal is not supported.\r\nParameter name: range");
        }

        this.joinMode = joinMode;
        // Only isBookmarkBoundary reads this flag.
        this.includeBoundary = roaming;
    }

    final void applyRemoval() throws Exception {
        // All nodes are collected before any is removed, so the walk runs over an unchanged tree.
        walk();

        removeBookmarkNodes();
        // Joining runs after removal. Composites that were removed along with an ancestor have a
        // null parent and are skipped there.
        applyJoinMode(joinMode);
    }

    private void removeBookmarkNodes() {
        for (Node node : nodes) {
            node.remove();
        }
    }

    /**
     * 0 means no joining, 1 joins with the previous node and 2 with the following node; any other
     * value throws.
     */
    final void applyJoinMode(int joinMode) throws Exception {
        switch (joinMode) {
            case 1:
                joinWithPrevious();
                break;

            case 2:
                joinWithFollowing();
                break;

            case 0:
                break;

            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: joinMode");
        }

    }

    private void joinWithPrevious() throws Exception {
        // Composites are added as the walk leaves them, so inner composites are joined before the
        // composites that contain them.
        for (CompositeNode composite : composites) {
            // Only if the composite was part of the surviving document.
            if (composite.getParentNode() != null) {
                // For structure kind 6 the immediate previous sibling is used; other kinds skip
                // marker nodes.
                Node prevNode = composite.getStructureKind() != 6 ? composite.getPreviousSiblingSkippingMarkers() : composite.getPreviousSibling();

                // Skip when there is no previous node or a node of type 5 or 28 is involved.
                if ((prevNode != null) && (prevNode.getNodeType() != 5)
                        && (composite.getNodeType() != 5)
                        && (prevNode.getNodeType() != 28)) {

                    Node joinNode2;
                    Node joinPoint;
                    // A composite previous node receives the content after its last child.
                    // Otherwise the content goes into the previous node's parent, right after that
                    // node.
                    if (prevNode.isComposite()) {
                        joinNode2 = ((CompositeNode) prevNode).getLastChild();
                        joinPoint = prevNode;
                    } else {
                        joinPoint = prevNode.getParentNode();
                        joinNode2 = prevNode;
                    }

                    // Sections are joined by moving the content of their bodies.
                    if (composite.getNodeType() == 2) {
                        // Both casts assume that the node before a Section is itself a Section.
                        Section section = (Section) joinPoint;
                        Section mergedSection = (Section) composite;

                        Body mergedBody = mergedSection.getBody();
                        Body body = section.getBody();
                        // A null end moves every child of the merged body, in order, to the end of
                        // the previous body.
                        body.insertRangeAfter(mergedBody.getFirstChild(), null, body.getLastChild());

                        if (mergedSection.getNextSibling() != null) {
                            // Move headers/footers to the next section where it has none of that type or links to previous.
                            copyHeadersFooters((Section) mergedSection, (Section) mergedSection.getNextSibling());
                        }

                    } else {
                        CompositeNode updatedNode = (CompositeNode) joinPoint;
                        updatedNode.insertRangeAfter(composite.getFirstChild(), null, joinNode2);

                        if (composite.getStructureKind() != 6) {
                            // The markers skipped when finding the previous node are also moved
                            // after joinNode2, which places them ahead of the content moved just
                            // above.
                            updatedNode.insertRangeAfter(composite.getPreviousSiblingSkippingMarkers().getNextSibling(), composite, joinNode2);
                        }
                    }
                    // The composite is removed only after all of its content has been moved out.
                    composite.remove();
                }
            }
        }
    }

    private void joinWithFollowing() throws Exception
{
    for (CompositeNode composite : composites)
    {
        // Unlike joinWithPrevious, this path does not exclude node types 5 and 28.
        Node prevNode = composite.getStructureKind() != 6 ? composite.getPreviousSiblingSkippingMarkers() : composite.getPreviousSibling();

        if (composite.getParentNode() != null && prevNode != null && prevNode.isComposite())
        {
            Node joinPoint = prevNode;

            if (composite.getNodeType() == 2)
            {
                Section section = (Section)joinPoint;
                Section mergedSection = (Section)composite;

                Body mergedBody = mergedSection.getBody();
                Body body = section.getBody();
                // The previous section's content is placed ahead of the merged section's own
                // content.
                mergedBody.insertRangeBefore(body.getFirstChild(),null,mergedBody.getFirstChild());

                // Move the previous section's headers/footers where this section has none of that type or links to previous.
                copyHeadersFooters(section, mergedSection);
            }
            else
            {
                if (composite.getStructureKind() != 6)
                {
                    // Move the nodes that follow the previous node into this composite.
                    composite.insertRangeBefore(joinPoint.getNextSibling(), composite, composite.getFirstChild());
                }

                // This runs after the move above, so the final order is: joinPoint's children,
                // then the nodes that followed joinPoint, then the composite's original content.
                composite.insertRangeBefore(((CompositeNode)(joinPoint)).getFirstChild(), null, composite.getFirstChild());
            }

            // The previous composite, whose content has been moved into this composite, is removed
            // here.
            joinPoint.remove();
        }
    }
}

    private static void copyHeadersFooters(Section section, Section mergedSection) throws Exception
{
    HeaderFooter srcHdrFtr;

    // The loop iterates an array copy, so adding to the other section's collection does not
    // disturb it.
    for (HeaderFooter srcHdrFtr2 : section.getHeadersFooters().toArray())
    {
        srcHdrFtr = srcHdrFtr2;
        // Headers and footers are matched by their header/footer type.
        HeaderFooter destHdrFtr = mergedSection.getHeadersFooters().getByHeaderFooterType(srcHdrFtr.getHeaderFooterType());

        // Keep the target's own header/footer.
        if (destHdrFtr != null && !destHdrFtr.isLinkedToPrevious())
        {
            continue;
        }

        if (destHdrFtr == null)
        {
            mergedSection.getHeadersFooters().add(srcHdrFtr);
        }
        else
        {
            if (destHdrFtr != null)
            {
                // A target that links to previous is replaced by the source header/footer.
                destHdrFtr.remove();
            }
            mergedSection.getHeadersFooters().add(srcHdrFtr);
        }
    }
}

    /**
     * Stops collecting nodes.
     */
    protected final void suspend() {
        suspended = true;
    }

    /**
     * Resumes collecting nodes.
     */
    protected final void resume() {
        suspended = false;
    }

    /**
     * Fired upon entering composite node. Collects targeted content nodes.
     */
    @Override
    protected final void onCompositeStart() {
        // Suspension only stops node collection; onCompositeEnd still records composites for
        // joining.
        if (suspended) {
            return;
        }

        // When the composite directly follows the range start, collect only its content.
        if (isBookmarkBoundary(getCurrentNode())) {
            // Descend through the first content children, collecting the siblings that follow them.
            CompositeNode composite = (CompositeNode) getCurrentNode();
            Node child;
            // The descent stops at the first child that is a leaf or has structure kind 6. The
            // boundary composite and the chain of first children stay in place; only what follows
            // them is collected.
            while (((child = composite.getFirstContentChild()) != null) && child.isComposite() && (child.getStructureKind() != 6)) {
                composite = (CompositeNode) child;

                for (Node sibling = child.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
                    CollectionUtil.add(nodes, sibling);
                }
            }

            for (Node child1 : (CompositeNode<Node>) composite) {
                CollectionUtil.add(nodes, child1);
            }

            return;
        }

        CollectionUtil.add(nodes, getCurrentNode());
    }

    private boolean isBookmarkBoundary(Node node) {
        Node startNode = getRange().getStart().getNode();
        // True only for a roaming removal whose start is a marker (not kind 6), when the node is
        // the first non-marker sibling after it.
        if (includeBoundary && NodeUtils.isMarker(startNode) && (startNode.getNextSiblingSkippingMarkers() == node) && (startNode.getStructureKind() != 6)) {
            return true;
        }

        return false;
    }

    /**
     * Collect composites to apply joining after the collected nodes are removed.
     */
    @Override
    protected final void onCompositeEnd() {
        // A boundary composite was not removed, so it is left out of joining.
        if (!isBookmarkBoundary(getCurrentNode())) {
            CollectionUtil.add(composites, (Object) (CompositeNode) getCurrentNode());
        }
    }

    @Override
    protected void onLeaf() {
        if (suspended) {
            return;
        }

        CollectionUtil.add(nodes, getCurrentNode());
    }

    /**
     * These nodes are removed in the order they were collected.
     */
    private ArrayList<Node> nodes = new ArrayList<Node>();
    private ArrayList<CompositeNode> composites = new ArrayList<CompositeNode>();

    private boolean includeBoundary;
    private int joinMode;
    private boolean suspended;
}
