/*
 * Iterates the nodes a NodeContainer matches, starting from the container itself: hasNext asks
 * getNextMatchingNode for the candidate after currentNode without moving, and next commits it. The
 * successor is remembered, so a removed current node is skipped past; a detached candidate makes
 * the iterator fail.
 */
package tika.words;

import java.util.Iterator;

final class NodeIterator2<T extends Node> implements Iterator {
    private NodeContainer container;
    private T nextNode;
    private T currentNode;
    private T candidate;

    NodeIterator2(NodeContainer container) {
        this.container = container;
        reset();
    }

    /**
     * hasNext refreshes the candidate first; an exhausted walk or a candidate equal to the
     * container throws IllegalStateException.
     */
    private T nextItem() {
        hasNext();
        this.currentNode = this.candidate;
        if (this.currentNode != this.container.getContainer() && this.currentNode != null)
            return this.currentNode;
        throw new IllegalStateException("Invalid position of the enumerator.");
    }

    @Override
    public final boolean hasNext() {
        if (this.currentNode == null) return false;
        this.candidate = this.currentNode;
        if (this.currentNode != this.container.getContainer() && this.currentNode.getParentNode() == null)
            this.candidate = this.nextNode;
        if (this.candidate != this.container.getContainer() && this.candidate.getParentNode() == null)
            throw new IllegalStateException("Document structure was changed.");
        try {
            // Checked exceptions from the container are rethrown unchecked.
            this.nextNode = (T) this.container.getNextMatchingNode(this.candidate);
            this.candidate = (T) this.container.getCurrentNode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (this.candidate != null) return true;
        return false;
    }

    private void reset() {
        this.currentNode = (T) this.container.getContainer();
    }

    public static <T extends Node> int countNodes(NodeContainer container) {
        int count = 0;
        NodeIterator2<T> iterator = new NodeIterator2<T>(container);
        while (iterator.hasNext()) {
            // Advances by hand, so each match is counted without the checks in nextItem.
            iterator.currentNode = iterator.candidate;
            count++;
        }
        return count;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        return nextItem();
    }
}
