/*
 * Iterates over the nodes that a NodeContainer cursor yields, starting from the cursor's
 * container, which is never itself returned. hasNext computes the following node into pendingNode
 * without moving, so repeated calls start from the same currentNode. advance (through next) or
 * countNodes then commits pendingNode to currentNode. If the current node has been detached from
 * the tree, the lookahead kept in nextNode becomes the restart point.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

final class NodeCursorIterator<T extends Node> implements Iterator
{
    NodeCursorIterator(NodeContainer cursor) {
        this.cursor = cursor;
        this.reset();
    }

    @Override
    public final boolean hasNext() {
        if (this.currentNode == null) {
            return false;
        }
        this.pendingNode = this.currentNode;
        if (this.currentNode != cursor.getContainer() && this.currentNode.getParentNode() == null) {
            this.pendingNode = this.nextNode;
        }
        if (this.pendingNode != cursor.getContainer() && this.pendingNode.getParentNode() == null){
            throw new IllegalStateException("Document structure was changed.");
        }
        // Checked exceptions from the cursor are rethrown unchecked because Iterator methods
        // cannot declare them.
        try {
            this.nextNode = (T) cursor.getNextMatchingNode(this.pendingNode);
            this.pendingNode = (T) cursor.getCurrentNode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this.pendingNode != null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    final public Object next() {
        return advance();
    }

    private void reset() {
        this.currentNode = (T) cursor.getContainer();
    }

    private T advance() {
        // advance relies on hasNext for the step. A null pending node, or the container itself,
        // means there is no element, and this is reported as an exception.
        hasNext();
        this.currentNode = this.pendingNode;
        if (this.currentNode != cursor.getContainer() && this.currentNode != null) {
            return this.currentNode;
        }
        throw new IllegalStateException("Invalid position of the enumerator.");
    }

    public static <T extends Node> int countNodes(NodeContainer startCursor) {
        int i = 0;
        NodeCursorIterator<T> it = new NodeCursorIterator<T>(startCursor);
        while (it.hasNext()) {
            it.currentNode = it.pendingNode;
            ++i;
        }
        return i;
    }

    private NodeContainer cursor;
    private T nextNode;
    private T currentNode;
    private T pendingNode;
}
