package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// Represents a collection of nodes. Provides low level access and manipulation methods.
/// </summary>
public class NodeCollection<T extends Node> implements NodeContainer, Iterable<T>
{
    /// <summary>
    /// Creates a node collection.
    /// </summary>
    /// <param name="container">The containing node.</param>
    /// <param name="nodeType">The type of child node to collect.</param>
    /// <param name="isDeep">True to collect all descendant nodes including the ones that are not directly under the container.</param>
    NodeCollection(CompositeNode container, int nodeType, boolean isDeep)
    {
        this(container, new NodeTypeFilter(nodeType), isDeep);
    }

    /// <summary>
    /// Creates a node collection.
    /// </summary>
    /// <param name="container">The containing node.</param>
    /// <param name="nodeTypes">An array that specifies nodes to collect.</param>
    /// <param name="isDeep">True to collect all descendant nodes including the ones that are not directly under the container.</param>
    NodeCollection(CompositeNode container, int[] nodeTypes, boolean isDeep)
    {
        this(container, new NodeTypeFilter(nodeTypes), isDeep);
    }

    /// <summary>
    /// Creates a node collection.
    /// </summary>
    /// <param name="container">The containing node.</param>
    /// <param name="matcher">Specifies nodes to collect.</param>
    /// <param name="isDeep">True to collect all descendant nodes including the ones that are not directly under the container.</param>
    NodeCollection(CompositeNode container, NodePredicate matcher, boolean isDeep)
    {
        // Both arguments are required; a null fails here rather than on the first traversal.
        if (container == null) throw new NullPointerException("container");
        if (matcher == null) throw new NullPointerException("matcher");

        this.container = container;
        // The document may be null; in that case the revision is always 0 and the cache is never
        // invalidated.
        this.document = container.getDocument();
        this.matcher = matcher;
        this.isDeep = isDeep;

        // Starts with the container as the cached position at index -1, one step before the first
        // collected node.
        reset();
    }

    /// <summary>
    /// Returns the node at the specified index.
    /// </summary>
    /// <param name="index">An integer greater than or equal to 0 and less than the number of collected nodes.
    /// A negative value can be used to access items in the reverse order,
    /// i.e. -1 means the last item, -2 and so on.</param>
    /// <returns>The node at the specified index, or null if there is none.</returns>
    public Node get(int index)
    {
        try {
            // Any change to the document drops the cached position and count, so a stale node is
            // never returned.
            checkRevision();

            if (index < 0) {
                // Counts from the end. With 5 nodes, -1 becomes 4 and -6 becomes -1, which returns
                // null.
                index = getCount() + index;

                // Still invalid?
                if (index < 0)
                    return null;
            }

            // If the index is equal with the cached index then return the cached node instead of iterating through all nodes.
            if (cachedIndex == index)
                return cachedNode;

            // Walks only the distance from the last found node. If the cache is at 2 and index 5
            // is asked, that is 3 steps forward. If index 0 is asked, it is 2 steps back.
            int offset = index - cachedIndex;

            Node node;

            // Step forward or backward from the cached node and cache the result when found.
            if ((node = advance(cachedNode, offset)) != null) {
                // The cache moves only on success. An index past the end returns null and leaves
                // the previous position cached.
                cachedIndex = index;
                cachedNode = node;
            }

            return node;
        }
        catch (Exception e) {
            // Checked exceptions from traversal are wrapped so that get can keep a plain
            // signature.
            throw new RuntimeException(e);
        }
    }

    /// <summary>
    /// Appends the specified node to the collection. The appended node becomes the last collected node.
    /// </summary>
    public void add(Node node) throws Exception {
        if (isDeep)
            throw new UnsupportedOperationException(
                "Adding nodes is not yet supported for deep node collections.");

        container.appendChild(node);
    }

    /// <summary>
    /// Inserts the specified node to the collection before the node at index.
    /// </summary>
    /// <param name="index">An integer greater than or equal to 0 and less than the number of collected nodes.</param>
    public void insert(int index, Node node) throws Exception {
        if (isDeep)
            throw new UnsupportedOperationException(
                "Inserting nodes is not yet supported for deep node collections.");

        // The index goes through get, so negative values count from the end here too.
        container.insertBefore(node, get(index));
    }

    /// <summary>
    /// Removes the specified node from the collection.
    /// </summary>
    public void remove(Node node) {
        node.remove();
    }

    /// <summary>
    /// Removes the node at the specified index from the collection.
    /// </summary>
    /// <param name="index">An integer greater than or equal to 0 and less than the number of collected nodes.</param>
    public void removeAt(int index) {
        get(index).remove();
    }

    /// <summary>
    /// Removes all nodes from the collection.
    /// </summary>
    /// <remarks>It removes all collected nodes from the document.</remarks>
    public void clear() {
        Iterator<T> iterator = iterator();
        while (iterator.hasNext()) {
            Node node = iterator.next();
            node.remove();
        }
    }

    /// <summary>
    /// Checks if the collection contains a specified node.
    /// </summary>
    public boolean contains(Node node) {
        return indexOf(node) != -1;
    }

    public int indexOf(Node node) {
        int index = 0;

        Iterator<T> iterator = iterator();

        while (iterator.hasNext()) {
            // Compares by reference identity, not by equals.
            if (node == iterator.next())
                return index;

            index++;
        }

        return -1;
    }

    public Node[] toArray() {
        ArrayList<Node> list = toList();

        // A zero-length array lets toArray allocate one of the exact size.
        Node[] array = new Node[0];
        return list.toArray(array);
    }

    @Override
    public Iterator<T> iterator() {
        return new NodeIterator2<T>(this);
    }

    final <TNode extends Node> NodeIterator2<TNode> getNodeEnumerator() {
        return new NodeIterator2<TNode>(this);
    }

    final <TValue extends Node> ArrayList<TValue> toList() {
        ArrayList<TValue> list = new ArrayList<TValue>();

        for (Iterator<T> it = iterator(); it.hasNext(); ) {
            T item = it.next();

            CollectionUtil.add(list, item);
        }

        return list;
    }

    /// <summary>
    /// Steps over the given number of matching nodes, forward for a positive offset and backward for a negative one.
    /// Returns null if the collection ends first.
    /// </summary>
    private Node advance(Node node, int offset) throws Exception {
        // An offset of 0 runs the loop zero times and returns the starting node unchanged.
        boolean isForward = offset > 0;
        offset = Math.abs(offset);

        Node targetNode = node;

        for (int i = 0; i < offset; i++) {
            targetNode = advanceMatching(targetNode, isForward);
            if (targetNode == null)
                return null;
        }

        return targetNode;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getNextMatchingNode(Node curNode) throws Exception {
        return nextMatching(curNode, true);
    }

    /** 
     * Moves the current node forward to the next matching node and returns the node it was on before the last step.
     */
    private Node nextMatching(Node curNode, boolean forward) throws Exception {
        // Leaves the position in the currentNode field, which getCurrentNode reports. When no
        // further match exists, the field ends as null.
        currentNode = curNode;
        Node previousNode;

        do {
            previousNode = currentNode;

            // There are three traversal modes. Deep collections walk pre-order inside the
            // container. When matcher.isDone() is true, the walk moves through in-scope siblings.
            // Otherwise it moves through plain siblings.
            currentNode = isDeep ? preOrderStep(true, currentNode)
                : matcher.isDone() ? treeStep(true, currentNode) : siblingStep(true, currentNode);
        }
        while (currentNode != null && !matcher.matchesNode(currentNode));

        return previousNode;
    }

    /** 
     * Returns the next matching node forward or backward, or null if there is none.
     */
    private Node advanceMatching(Node node, boolean forward) throws Exception {
        Node match = node;

        do {
            // Non-matching nodes are stepped over; only matching nodes count toward the offset in
            // advance.
            match = isDeep ? preOrderStep(forward, match) : matcher.isDone() ? treeStep(forward, match) : siblingStep(forward, match);
            if (match == null)
                return null;

            if (matcher.matchesNode(match))
                return match;
        }
        while (true);
    }

    /// <summary>
    /// Returns the pre-order step (forward or backward) for a node.
    /// </summary>
    private Node preOrderStep(boolean forward, Node node) {
        // Passing the container bounds the pre-order walk to its subtree.
        return forward ? node.nextPreOrder(container) : node.previousPreOrder(container);
    }

    /// <summary>
    /// Returns the next sibling (forward or backward) of a node.
    /// </summary>
    private Node siblingStep(boolean forward, Node node) {
        // The container itself is the start position: stepping from it gives its first child
        // forward or its last child backward.
        if (forward)
            return node == container ? container.getFirstSignificantChild() == null ? container.getFirstChild() : container.getFirstChild() : node.getNextSibling();
        else
            return node == container ? container.getLastChild() : node.getPreviousSibling();
    }

    /// <summary>
    /// Returns the next node in scope (forward or backward) of a node.
    /// </summary>
    private Node treeStep(boolean forward, Node node) {
        Node retNode;

        if (forward)
            retNode = node == container ? container.getFirstSignificantChild() : node.getNextSiblingInScope();
        else
            retNode = node == container ? container.getLastSignificantChild() : node.getPrevSiblingInScope();

        // Reaching a sibling of the container means the step left the container.
        if (retNode == container.getNextSibling())
            retNode = null;

        if (retNode == container.getPreviousSibling())
            retNode = null;

        return retNode;
    }

    private void checkRevision() {
        if (cachedRevision != getDocumentRevision())
            reset();
    }

    private void reset() {
        cachedRevision = getDocumentRevision();
        // Index -1 always pairs with the container as node. Get relies on this pairing to compute
        // offsets from the start.
        cachedIndex = -1;
        cachedNode = container;
        // -1 marks the count as not yet computed.
        count = -1;
    }

    private int getDocumentRevision() {
        if (document != null)
            return document.getChangeCount();

        return 0;
    }

    public int getCount() {
        checkRevision();

        // The count is computed once per document revision and then reused.
        if (count == -1)
            count = NodeIterator2.countNodes(this);

        return count;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getCurrentNode() {
        return currentNode;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public CompositeNode getContainer() {
        return container;
    }

    private CompositeNode container;
    private DocumentBase document;
    private NodePredicate matcher;
    private boolean isDeep;

    private int cachedRevision;
    private int cachedIndex;
    private Node cachedNode;

    private int count;

    /**
     * The position reached by the last getNextMatchingNode call.
     */
    private Node currentNode;
}
