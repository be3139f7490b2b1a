package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides access to the nodes collection.
 *
 */
/*
Node collections are a view over a document tree, they are always volatile and only refresh when they need to.
*/
public class NodeCollection<T extends Node> implements NodeContainer, Iterable<T> {

    /**
     * Exceptions from the walk are wrapped unchecked because this method declares none.
     */
    public Node get(int index) {
        try {
            // Refresh the current state.
            ensureFresh();

            // A negative index counts from the end of the collection.
            if (index < 0) {
                // Example: with 5 items, -1 gives 4 and -6 gives -1, which returns null.
                index = getCount() + index;
                if (index < 0)
                    return null;
            }

            // Return the cached node if it is requested again.
            if (cachedIndex == index)
                return cachedNode;

            // Walk from the cached node towards the requested index; null means it cannot be reached.
            int offset = index - cachedIndex;
            Node node;

            // On failure the cache stays where it was, so a request past the end does not lose the
            // last good position.
            if ((node = advanceNodes(cachedNode, offset)) != null) {
                cachedIndex = index;
                cachedNode = node;
            }

            return node;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a node as the last child of the NodeCollection.
     */
    public void add(Node node) throws Exception {
        // Deep collections span descendants at many levels, so there is no single parent to append
        // to.
        if (isDeep) {
            throw new UnsupportedOperationException(
                    "Adding nodes is not yet supported for deep node collections.");
        }
        container.appendChild(node);
    }

    /**
     * Inserts a specified node before the node that currently occupies the specified index.
     */
    public void insert(int index, Node node) throws Exception {
        if (isDeep) {
            throw new UnsupportedOperationException(
                    "Inserting nodes is not yet supported for deep node collections.");
        }
        // The node now at index is the reference; a negative index counts from the end, as in get.
        container.insertBefore(node, get(index));
    }

    /**
     * Deletes the specified child node from this node.
     */
    public void remove(Node node) {
        // Removes the node from its parent without checking that it belongs to this collection.
        node.remove();
    }

    /**
     * Deletes a child node at the specified index in the child node array from this node.
     */
    public void removeAt(int index) {
        get(index).remove();
    }

    /**
     * Deletes all nodes from the collection.
     */
    public void clear() {
        // Removing while iterating relies on the iterator tolerating changes to the live
        // collection.
        for (Iterator<T> en = iterator(); en.hasNext();)
        {
            Node curChild = en.next();
            curChild.remove();
        }
    }

    /**
     * Indicates whether the specified node is contained anywhere in this collection.
     */
    public boolean contains(Node node) {
        return (indexOf(node) != -1);
    }

    /**
     * Returns the zero-based index of the specified node.
     * Returns -1 if the node is not found in the collection.
     */
    public int indexOf(Node node) {
        int i = 0;
        for (Iterator<T> en = iterator(); en.hasNext();) {
            // Matches by reference identity, not equality.
            if (node == en.next())
                return i;

            i++;
        }

        return -1;
    }

    /**
     * Copies all nodes from this collection into a new array.
     */
    public Node[] toArray() {
        ArrayList list = toList();

        // The zero-length array only supplies the element type; toArray allocates one of the right
        // size.
        Node[] nodes = new Node[0];

        return (Node[])list.toArray(nodes);
    }

    /**
     * Allows enumerating over the collection in a for each loop.
     *
     * Note, the implementation of the enumerator allows the collection to be volatile and change where the enumerator is in it.
     */
    @Override
    public Iterator<T> iterator() {
        return new NodeCursorIterator<T>(this);
    }

    final <TNode extends Node> NodeCursorIterator<TNode> createEnumerator() {
        return new NodeCursorIterator<TNode>(this);
    }

    /**
     * Copies the nodes of this collection into a new list.
     */
    final <TValue extends Node> ArrayList<TValue> toList() {
        ArrayList sink = new ArrayList<TValue>();
        for (Iterator<T> en = iterator(); en.hasNext();) {
            NodeUtils.addItem(sink, en.next());
        }
        return sink;
    }

    NodeCollection(CompositeNode container, int nodeType, boolean isDeep) {
        this(container, new NodeTypeMatcher(nodeType), isDeep);
    }

    NodeCollection(CompositeNode container, int[] nodeTypes, boolean isDeep) {
        this(container, new NodeTypeMatcher(nodeTypes), isDeep);
    }

    // The core of all constructors
    NodeCollection(CompositeNode container, NodeFilter matcher, boolean isDeep) {
        // Both are needed by every traversal, so they are rejected here rather than on first use.
        if (container == null)
            throw new NullPointerException("container");
        if (matcher == null)
            throw new NullPointerException("matcher");

        this.container = container;
        this.document = container.getDocument();
        this.matcher = matcher;
        this.isDeep = isDeep;

        // Starts with an empty cache positioned on the container and records the current revision.
        reset();
    }

    /**
     * The sign of count picks the direction; zero returns node unchanged. Returns null if fewer
     * than count matching nodes lie in that direction.
     */
    private Node advanceNodes(Node node, int count) throws Exception {
        boolean isForward = count > 0;
        if (count < 0)
            count = -count;

        Node current = node;

        for (int i = 0; i < count; i++) {
            if ((current = advanceMatching(current, isForward)) == null)
                return null;
        }

        return current;
    }

    /**
     * Do not use. This method is for internal use only.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getNextMatchingNode(Node curNode) throws Exception {
        return fetchNextMatching(curNode, true);
    }

    private Node currentNode;

    /**
     * Returns the node visited just before the walk stopped and leaves the match, or null, in
     * currentNode for getCurrentNode.
     */
    private Node fetchNextMatching(Node startNode, boolean isForward) throws Exception {
        this.currentNode = startNode;
        Node previousNode;

        do {
            previousNode = currentNode;
            if (this.isDeep) {
                this.currentNode = stepPreOrder(isForward, currentNode);
            } else {
                this.currentNode = matcher.shouldStop()
                    ? stepComposite(isForward, currentNode)
                    : stepSibling(isForward, currentNode);
            }
        }
        while (this.currentNode != null && !this.matcher.matches(currentNode));

        return previousNode;
    }

    private Node advanceMatching(Node node, boolean isForward) throws Exception {
        // Steps until a node matches or the walk leaves the collection.
        while (((node = isDeep
            ? stepPreOrder(isForward, node)
            : (matcher.shouldStop()
                ? stepComposite(isForward, node)
                : stepSibling(isForward, node))) != null) && !matcher.matches(node))
            ;
        return node;
    }

    /**
     * The container bounds the pre-order walk, so it never leaves the subtree.
     */
    private Node stepPreOrder(boolean isForward, Node node) {
        return isForward
            ? node.nextPreOrder(container)
            : node.previousPreOrder(container);
    }

    /**
     * Starting from the container enters its children at the first or last one; stepping past
     * either end yields null.
     */
    private Node stepSibling(boolean isForward, Node node) {
        return isForward
            ? (node == container ? container.getFirstChild() : node.getNextSibling())
            : (node == container ? container.getLastChild() : node.getPreviousSibling());
    }

    private Node stepComposite(boolean isForward, Node node) {
        Node resultNode;
        if (isForward) {
            resultNode = node == container
                ? container.getFirstNonBlankChild()
                : node.getNextSiblingOrAncestor();
        } else {
            resultNode = node == container
                ? container.getLastNonBlankChild()
                : node.getPreviousSiblingOrAncestor();
        }

        // Reaching the container's own neighbour means the walk has left the container, which ends
        // the collection.
        return resultNode == container.getNextSibling() || resultNode == container.getPreviousSibling()
            ? null
            : resultNode;
    }

    /// <summary>
    /// Ensures that the collection is up to date with the current state of the document.
    /// </summary>
    private void ensureFresh() {
        // Any document change invalidates the cached index, node and count.
        if (documentRevision != getDocumentRevision())
            reset();
    }

    private void reset() {
        documentRevision = getDocumentRevision();
        cachedIndex = -1;
        cachedNode = container;
        cachedCount = -1;
    }

    private int getDocumentRevision() {
        // Without a document the revision stays 0, so the cache is never reset by revision.
        if (document != null)
            return document.getModificationCount();
        else
            return 0;
    }

    /// <summary>
    /// Gets the number of matching nodes in the collection.
    /// </summary>
    public int getCount() {
        ensureFresh();

        // -1 marks an unknown count; counting is done once per revision.
        if (cachedCount == -1)
            cachedCount = NodeCursorIterator.countNodes(this);

        return cachedCount;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getCurrentNode() {
        return this.currentNode;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public CompositeNode getContainer() {
        return this.container;
    }

    private CompositeNode container;
    private DocumentBase document;
    private boolean isDeep;

    /// <summary>
    /// The document revision number when the collection was created or updated.
    /// </summary>
    private int documentRevision;
    /// <summary>
    /// The zero based index of the cached node.
    /// </summary>
    private int cachedIndex;
    /// <summary>
    /// The cached node at cachedIndex or the container when cachedIndex is -1.
    /// </summary>
    private Node cachedNode;
    /// <summary>
    /// The number of the matching nodes in the collection.
    /// </summary>
    private int cachedCount;
    /// <summary>
    /// The matching object used to filter the nodes.
    /// </summary>
    private NodeFilter matcher;
}
