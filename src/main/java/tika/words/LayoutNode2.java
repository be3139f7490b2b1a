/*
 * Layout node base that links a node to a BoundryBox container and walks to neighbouring nodes
 * across sibling, owner and field-part boundaries. getNext and getPrevious first try a direct
 * sibling, then the owner's neighbour, then the nearest non-empty part past a field boundary.
 * resolveNode then descends into the writer that was found. getNextPart and getPrevPart repeat
 * these steps to reach the nearest node of the same group. Depth and offset fall back to the
 * container.
 */
package tika.words;

/**
 * LayoutNode2：布局节点基类
 *
 */
abstract class LayoutNode2 extends CompositeLayoutEntity {
    private BoundryBox container; // 关联的布局容器

    /**
     * True only for a last node whose parent allows breaks and which fails checkCandidate, unless
     * it is both the parent's first child and the first vertical of the paragraph's first line. A
     * null parent skips that first-line test.
     */
    boolean canBreakBefore(CompositeLayoutEntity parent) throws Exception {
        if (!isLastNode()) {
            return false;
        }
        if (parent == null || this != parent.getFirstChild() || this != ((LineEntity) parent.getParagraph().getFirstChild()).getFirstVertical()) {
            if (!getParentNode().isBreakAllowed() || checkCandidate(parent)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True only in non-continuous layout, and only when all of these hold: pair is this node's own
     * group, that group is the paragraph's first line, and its first child is eligible (this node
     * too, if it is type 8). This node must also directly follow the lead node of that child's
     * container, and the adjacent paragraph must be empty.
     */
    private boolean checkCandidate(CompositeLayoutEntity pair) {
        if (getLayoutOptions().isContinuous()) {
            return false;
        }
        if (pair == null || pair != getNode()) {
            return false;
        }
        ParagraphEntity paragraph = getParagraph();
        boolean z = ((LineEntity) paragraph.getFirstChild()) == ((NodeGroup) getNode());
        if (!z) {
            return false;
        }
        LayoutNode2 first = (LayoutNode2) ((NodeGroup) getNode()).getFirstChild();
        if (NodeUtils.isEligible(first)) {
            if (getNodeType() != 8 || NodeUtils.isEligible(this)) {
                if (this != first.resolveContainer().getLeadNode().getNextPart()) {
                    return false;
                }
                return paragraph.getAdjacentParagraph(true).isEmpty();
            }
        }
        return false;
    }

    final BoundryBox getContainer() {
        return resolveContainer();
    }

    final void setContainer(BoundryBox boundryBox) {
        this.container = boundryBox;
    }

    protected BoundryBox resolveContainer() {
        return this.container;
    }

    /**
     * The container is refreshed first so that its start node's start is current; without a
     * container the offset is 0.
     */
    final int getOffset() throws Exception {
        if (resolveContainer() == null) {
            return 0;
        }
        resolveContainer().refresh();
        return resolveContainer().getStartNode(false).getStart();
    }

    /**
     * A nonzero depth of its own wins; next comes the container's depth unless it holds
     * Integer.MIN_VALUE, and otherwise the group's depth.
     */
    @Override
    final int getDepth() {
        if (super.getDepth() != 0) {
            return super.getDepth();
        }
        if (resolveContainer() != null && resolveContainer().getDepth() != Integer.MIN_VALUE) {
            return resolveContainer().getDepth();
        }
        return ((NodeGroup) getNode()).getDepth();
    }

    @Override
    final void setDepth(int value) throws Exception {
        ((NodeGroup) getNode()).getDepth();
        super.setDepth(value);
    }

    /**
     * Falls back from the direct sibling to the owner's neighbour to the field boundary.
     * resolveNode with true then takes the first child, or returns null if every step found
     * nothing.
     */
    final LayoutNode2 getNext() {
        NodeWriter writer;
        if (getNextSibling() != null) {
            return (LayoutNode2) getNextSibling();
        }
        writer = nextSibling();
        if (writer == null) {
            writer = findNextBoundary();
        }
        return resolveNode(writer, true);
    }

    final LayoutNode2 getPrevious() {
        NodeWriter writer;
        if (getPrevSibling() != null) {
            return (LayoutNode2) getPrevSibling();
        }
        writer = prevSibling();
        if (writer == null) {
            writer = findPrevBoundary();
        }
        return resolveNode(writer, false);
    }

    /**
     * Forward traversal follows the owner's getPrevNode link and backward traversal its
     * getNextNode link; subclasses may override both.
     */
    protected NodeWriter nextSibling() {
        return getOwner().getPrevNode();
    }

    protected NodeWriter prevSibling() {
        return getOwner().getNextNode();
    }

    /**
     * Applies only under a StoryPartBase parent inside a FieldPart; parts with empty lists are
     * skipped.
     */
    private NodeWriter findNextBoundary() {
        VisualNode part = (VisualNode) getOwner().findAncestorOfType(2);
        if (!isBoundary(part)) {
            return null;
        }
        VisualNode sibling;
        for (sibling = (VisualNode) part.getPrevNode(); sibling != null && sibling.isEmptyList(); sibling = (VisualNode) sibling.getPrevNode()) {
        }
        return sibling == null ? null : sibling.getHead();
    }

    private NodeWriter findPrevBoundary() {
        VisualNode part = (VisualNode) getOwner().findAncestorOfType(2);
        if (!isBoundary(part)) {
            return null;
        }
        VisualNode sibling;
        for (sibling = (VisualNode) part.getNextNode(); sibling != null && sibling.isEmptyList(); sibling = (VisualNode) sibling.getNextNode()) {
        }
        return sibling == null ? null : sibling.getTail();
    }

    private boolean isBoundary(VisualNode part) {
        return (getParentNode() instanceof StoryPartBase) && (part instanceof FieldPart);
    }

    /**
     * Type 4 goes through the binding's head or tail holder, types 8 and 32 take the writer's own
     * first or last child, and any other type gives null.
     */
    static LayoutNode2 resolveNode(NodeWriter column, boolean z) {
        if (column == null) {
            return null;
        }
        switch (column.getLayoutType()) {
            case 4:
                return (LayoutNode2) (z ? ((ElementHolder) ((Binding) column).getHead()).getFirstChild() : ((ElementHolder) ((Binding) column).getTail()).getLastChild());
            case 8:
            case 32:
                return (LayoutNode2) (z ? column.getFirstChild() : column.getLastChild());
            default:
                return null;
        }
    }

    /**
     * Skips nodes that have no group, and nodes whose group is of type 256 or 512, and returns the
     * first node back in this node's group. Any other group, or the end of the chain, gives null.
     */
    @Override
    final Cursor getNextPart() {
        getOwner();
        LayoutNode2 node = this;
        while (true) {
            node = node.getNext();
            if (node == null) {
                return null;
            }
            if (node.getNode() != null) {
                if (node.getNode() != getNode()) {
                    if (!(node.getNode().getNodeType() == 256 || node.getNode().getNodeType() == 512)) {
                        return null;
                    }
                } else {
                    return node;
                }
            }
        }
    }

    @Override
    final Cursor getPrevPart() {
        getOwner();
        LayoutNode2 node = this;
        while (true) {
            node = node.getPrevious();
            if (node == null) {
                return null;
            }
            if (node.getNode() != null) {
                if (node.getNode() != getNode()) {
                    if (!(node.getNode().getNodeType() == 256 || node.getNode().getNodeType() == 512)) {
                        return null;
                    }
                } else {
                    return node;
                }
            }
        }
    }
}
