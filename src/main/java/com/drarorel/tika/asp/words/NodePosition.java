/*
 * Marks a place in a document node as a node plus a character index, where a non-character node
 * counts as one unit. A position can be a read-only view of another: its getters read the owner's
 * node and index live, and every setter passes through checkWritable, which throws for a view. The
 * empty state is a null node with index Integer.MIN_VALUE.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class NodePosition {
    private DocumentNode node;
    private int charIndex;
    private NodePosition parent;

    NodePosition() throws Exception {
        reset();
    }

    NodePosition(DocumentNode node, int charIndex) throws Exception {
        setNodeAndIndex(node, charIndex);
    }

    final DocumentNode getNode() {
        // A view reads its owner's fields directly, resolving only one level.
        return (parent == null) ? node : parent.node;
    }


    final int getIndex() {
        return (parent == null) ? charIndex : parent.charIndex;
    }

    final void setNodeAndIndex(DocumentNode node, int index) throws Exception {
        setNode(node);
        setIndex(index);
    }


    final void setNodeAtEnd(DocumentNode node) throws Exception {
        setNode(node);
        // For a text length of 5 the index becomes 4. A non-character node or empty text gives
        // max(0, 0), which is 0.
        setIndex(Math.max(0, getLastIndex(getNode()) - 1));
    }


    final void setNodeAtStart(DocumentNode node) throws Exception {
        setNode(node);
        setIndex(0);
    }


    final void reset() throws Exception {
        setNode(null);
        setIndex(Integer.MIN_VALUE);
    }


    final boolean isNull() {
        return (getNode() == null);
    }


    final boolean isAtLastIndex() throws Exception {
        if (!isNull()) {
            int index = getIndex();
            // For a non-character node the last unit is index 0, so any index of 0 or more counts
            // as last.
            return (index >= getLastIndex(getNode()) - 1);
        }
        return false;
    }

    private static int getLastIndex(DocumentNode node) throws Exception {
        return node.isCharacter() ? node.getTextLength() : 1;
    }


    final int getUnitValue() throws Exception {
        // Nodes of at most one unit use the whole node's width. Longer text uses the width at the
        // current index.
        return (getLastIndex(getNode()) <= 1) ? getNode().getWidth() : getNode().getPositionWidth(getIndex());
    }

    final char getCharacter() throws Exception {
        return getNode().charAt2(getIndex());
    }


    final boolean equalsPosition(NodePosition position) {
        if (NodeUtils.isReferenceEqual(null, position))
            return false;
        if (NodeUtils.isReferenceEqual(this, position))
            return true;
        // Nodes are compared by reference and indexes by value, so a view equals its owner.
        return (getNode() == position.getNode() && getIndex() == position.getIndex());
    }

    @Override
    public final boolean equals(Object obj) {
        return equalsPosition(NodeUtils.<NodePosition>castTo(obj, NodePosition.class));
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    // The returned view reads through to the owner and refuses all writes.
    static NodePosition createReadOnlyView(NodePosition owner) throws Exception {
        // The constructor runs reset before parent is set, so the view's own fields hold the empty
        // state and are never read.
        NodePosition nodePosition = new NodePosition();
        nodePosition.parent = owner;
        return nodePosition;
    }

    private void checkWritable() throws Exception {
        if (parent != null)
            throw new Exception("ChunkIndex, instance is read-only");
    }

    private void setNode(DocumentNode node) throws Exception {
        checkWritable();
        this.node = node;
    }

    private void setIndex(int charIndex) throws Exception {
        checkWritable();
        this.charIndex = charIndex;
    }
}
