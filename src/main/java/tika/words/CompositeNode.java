/*
 * Keeps a node's children as a doubly linked list, held by firstChild and lastChild and by each
 * child's previous and next links, and builds counting, indexing, text, cloning and visitor
 * traversal on walks along that list. The public insert methods all funnel into insertNode, which
 * checks the new child, detaches it from any old parent, wraps the relinking in the document's
 * changing and changed notifications, and then informs ChangeTracker when the document has drawing
 * shapes. removeChild does the same around detachChild. appendNode links a node with no checks or
 * notifications and is what deep cloning uses. Text is the children's text followed by
 * getMarkerText, which subclasses may override.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.Iterator;

/**
 * T is only the element type handed out by iterator(); subclasses must supply the visitor pre and
 * post actions and the canContain rule that insertNode enforces.
 */
public abstract class CompositeNode<T extends Node> extends Node
        implements NodeContainer, Iterable<T> {
    protected CompositeNode() {
    }

    protected CompositeNode(DocumentBase doc) {
        super(doc);
    }

    /**
     * Moves the current last child to just after this node until none are left, so the children
     * end up in their old order where this node was; for children A,B the parent goes this,B and
     * then this,A,B before this node is removed. The loop ends because insertAfter detaches each
     * moved child from this node. A detached node throws IllegalStateException.
     */
    protected void coreRemoveSelfOnly() throws Exception {
        if (getParentNode() == null) {
            throw new IllegalStateException("This node is not attached to any document");
        }
        while (hasChildNodes()) {
            getParentNode().insertAfter(getLastChild(), this);
        }
        remove();
    }


    @Override
    public boolean isComposite() {
        return true;
    }

    public boolean hasChildNodes() {
        // lastChild is null exactly when the list is empty, since every linking path sets both
        // ends together.
        return getLastChild() != null;
    }

    final boolean hasLeadingContent() {
        return getFirstSignificantChild() != null;
    }

    final boolean hasSingleChild() {
        // An empty node has first and last both null, so hasChildNodes is checked first to keep it
        // from counting as a single child.
        return hasChildNodes() && getFirstChild() == getLastChild();
    }

    /**
     * Depth-first search: returns true on the first MarkerNode child, otherwise recurses into each
     * composite child; it is false for an empty node.
     */
    final boolean containsMarkerDescendant() {
        Node child = getFirstChild();
        while (child != null) {
            if ((child instanceof MarkerNode))
                return true;
            CompositeNode composite;
            if (((composite = CollectionUtil.safeCast(child, CompositeNode.class)) != null) &&
                    (composite.containsMarkerDescendant()))
                return true;
            child = child.getNextSibling();
        }
        return false;
    }

    public NodeCollection getChildNodes() {
        return getChildNodes(0, false);
    }


    public Node getFirstChild() {
        return firstChild;
    }


    public Node getLastChild() {
        return lastChild;
    }

    final Node getFirstSignificantChild() {
        return NodeUtil.findNextSignificant(getFirstChild(), false);
    }

    final Node getLastSignificantChild() {
        return NodeUtil.findPreviousSignificant(getLastChild(), false);
    }

    /**
     * Passing true asks NodeUtil for containers only, and the cast relies on that result being a
     * CompositeNode or null.
     */
    final CompositeNode getFirstSignificantContainer() {
        return (CompositeNode) NodeUtil.findNextSignificant(getFirstChild(), true);
    }

    final CompositeNode getLastSignificantContainer() {
        return (CompositeNode) NodeUtil.findPreviousSignificant(getLastChild(), true);
    }

    /**
     * Skips leading children that NodeUtil marks skippable; it gives null when there are no
     * children or all are skippable.
     */
    final Node getFirstContentChild() {
        Node node = getFirstChild();
        while ((node != null) && (NodeUtil.isSkippable(node))) {
            node = node.getNextSibling();
        }
        return node;
    }

    final Node getLastContentChild() {
        Node node = getLastChild();
        while ((node != null) && (NodeUtil.isSkippable(node))) {
            node = node.getPreviousSibling();
        }
        return node;
    }

    /**
     * Counted by walking the sibling chain each call, so the cost grows with the number of
     * children.
     */
    public int getCount() {
        int count = 0;
        Node child = getFirstChild();
        while (child != null) {
            count++;
            child = child.getNextSibling();
        }
        return count;
    }

    @Override
    Node cloneInternal(boolean deep, NodeCopyOptions options) {
        CompositeNode clone = (CompositeNode) super.cloneInternal(deep, options);

        // The clone must never share this node's child list, so both ends are cleared before any
        // children are linked; a shallow clone keeps no children.
        clone.lastChild = null;
        clone.firstChild = null;

        if (deep) {
            Node child = getFirstChild();
            while (child != null) {
                // Each child is cloned deeply and linked by appendNode, which skips the parent
                // checks and change notifications that appendChild would raise.
                clone.appendNode(child.cloneInternal(true, options));
                child = child.getNextSibling();
            }
        }
        return clone;
    }


    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        appendText(builder);
        return builder.toString();
    }

    @Override
    final void appendText(StringBuilder builder) {
        appendChildText(builder);
        CollectionUtil.append(builder, getMarkerText());
    }

    public NodeCollection getChildNodes(int nodeType, boolean isDeep) {
        return new NodeCollection<>(this, nodeType, isDeep);
    }

    final NodeCollection getChildNodesOfTypes(int[] nodeTypes, boolean isDeep) {
        return new NodeCollection<>(this, nodeTypes, isDeep);
    }

    /**
     * A negative index or a deep search is passed to NodeCollection; the direct walk returns null
     * when fewer nodes match than asked for.
     */
    public Node getChild(int nodeType, int index, boolean isDeep) {
        if ((index < 0) || (isDeep)) {
            NodeCollection childNodes = getChildNodes(nodeType, isDeep);
            return childNodes.get(index);
        }
        // Direct children only: count matching nodes until the requested index is reached.
        boolean useSignificant;
        Node node = (useSignificant = NodeUtil.isSignificantNodeType(nodeType)) ? getFirstSignificantChild() : getFirstChild();
        // remaining starts one above the index, so with nodeType 0 (any type) and index 2 it goes
        // 3, 2, 1, 0 and the third child is returned.
        int remaining = index + 1;

        while (node != null) {
            if (node.getNodeType() == nodeType || nodeType == 0) {
                remaining--;
            }
            if (remaining == 0) {
                return node;
            }
            // For significant node types the walk starts at the first significant child and moves
            // with getNextSiblingInScope instead of plain siblings.
            node = useSignificant ? node.getNextSiblingInScope() : node.getNextSibling();
        }
        return null;
    }

    public NodeList selectNodes(String xpath) {
        return RectBounds.selectNodes(this, xpath);
    }

    public Node selectSingleNode(String xpath) {
        return RectBounds.selectNode(this, xpath);
    }

    @Override
    public Iterator<T> iterator() {
        return new ChildNodeIterator<>(this);
    }


    public Node appendChild(Node newChild) throws Exception {
        // On an empty node lastChild is null, and insertNode's empty-list branch makes newChild
        // the only child.
        return insertAfter(newChild, getLastChild());
    }


    public Node prependChild(Node newChild) throws Exception {
        // On an empty node firstChild is null, and the empty-list branch applies the same way.
        return insertBefore(newChild, getFirstChild());
    }


    /**
     * A null refChild inserts at the front, not the end; see insertNode.
     */
    public Node insertAfter(Node newChild, Node refChild) throws Exception {
        return insertNode(newChild, refChild, true);
    }


    /**
     * A null refChild inserts at the end, not the front; see insertNode.
     */
    public Node insertBefore(Node newChild, Node refChild) throws Exception {
        return insertNode(newChild, refChild, false);
    }


    public Node removeChild(Node oldChild) {
        if (oldChild == null) {
            throw new NullPointerException("oldChild");
        }
        if (oldChild.getParentNode() != this) {
            throw new IllegalArgumentException("This node is not a parent of the oldChild node.");
        }
        DocumentBase document = getDocument();

        // The old parent is this node and the new parent is null; a null result means no
        // notifications are raised.
        NodeChangingArgs args = document.startNodeChanging(oldChild, this, null, 1);

        if (document.hasDrawingShapes()) {
            // When ChangeTracker handles the removal, the node is returned at once, with no detach
            // here and no notifications.
            if (ChangeTracker.removeUntrackedNode(oldChild)) {
                return oldChild;
            }
        }
        if (args != null) {
            document.notifyNodeChanging(args);
        }
        Node removed = detachChild(oldChild);

        if (args != null) {
            document.notifyNodeChanged(args);
        }
        return removed;
    }

    public void removeAllChildren() {
        // Passing null as the end removes every child from the first one onward.
        NodeRemover.removeNodesBetween(getFirstChild(), null);
    }

    public void removeSmartTags() throws Exception {
        // Type 27 is collected deeply, each item is cast to SmartTag, and each tag is replaced in
        // its parent by its own children.
        Iterator iterator = getChildNodes(27, true).iterator();
        while (iterator.hasNext()) {
            SmartTag tag = (SmartTag) iterator.next();
            tag.coreRemoveSelfOnly();
        }
    }

    // Links the node as the last child without any change notifications.
    final Node appendNode(Node newChild) {
        newChild.getParentNode();
        // The node is not taken out of any other list, so callers must pass a node that is not
        // linked anywhere, such as a fresh clone.
        if (this.lastChild == null) {
            newChild.setPreviousSibling(null);
            newChild.setNextSibling(null);
            this.firstChild = newChild;
        } else {
            newChild.setPreviousSibling(this.lastChild);
            newChild.setNextSibling(null);
            this.lastChild.setNextSibling(newChild);
        }
        this.lastChild = newChild;
        newChild.setParentNode(this);

        return newChild;
    }

    /**
     * Moves start up to but not including end; a null end runs to the end of start's list.
     */
    final void insertRangeBefore(Node start, Node end, Node refChild) throws Exception {
        if ((end != null) && (end.getParentNode() != start.getParentNode())) {
            throw new IllegalArgumentException("The start and end nodes should have the same parent.");
        }
        for (Node current = start; current != end; ) {
            // next is read before the move, because insertBefore relinks current into this list.
            Node next = current.getNextSibling();
            insertBefore(current, refChild);
            current = next;
        }
    }

    final void insertRangeAfter(Node start, Node end, Node refChild) throws Exception {
        if ((end != null) && (end.getParentNode() != start.getParentNode())) {
            throw new IllegalArgumentException("The start and end nodes should have the same parent.");
        }
        for (Node current = start; current != end; ) {
            Node next = current.getNextSibling();
            // refChild advances to each inserted node, so the range keeps its order: inserting A,B
            // after R gives R,A and then R,A,B.
            refChild = insertAfter(current, refChild);
            current = next;
        }
    }

    /**
     * Compares by identity and returns -1 when the node is not a direct child.
     */
    public int indexOf(Node child) {
        Node current = getFirstChild();
        for (int i = 0; current != null; ) {
            if (current == child) {
                return i;
            }
            current = current.getNextSibling();
            i++;
        }
        return -1;
    }

    /**
     * Only non-skippable children are counted, and NodeUtil.matchesNode decides the match, so the
     * result is a position among significant children.
     */
    final int getSignificantIndexOf(Node node, boolean flag) {
        Node current = getFirstChild();
        for (int i = 0; current != null; ) {
            if (!NodeUtil.isSkippable(current)) {
                if (NodeUtil.matchesNode(node, current)) {
                    return i;
                }
                i++;
            }
            current = current.getNextSibling();
        }
        return -1;
    }

    @Override
    final int getTextLength() {
        int length = 0;
        Node child = getFirstChild();
        while (child != null) {
            length += child.getTextLength();
            child = child.getNextSibling();
        }
        // Adds the marker text length so the total matches the length of getText.
        return length + getMarkerText().length();
    }

    /**
     * The default is empty; subclasses override it to put text after their children.
     */
    String getMarkerText() {
        return "";
    }

    final String getChildrenText() {
        StringBuilder builder = new StringBuilder();
        appendChildText(builder);
        return builder.toString();
    }

    private void appendChildText(StringBuilder builder) {
        Node child = getFirstChild();
        while (child != null) {
            child.appendText(builder);
            child = child.getNextSibling();
        }
    }

    protected boolean acceptCore(DocumentVisitor visitor) throws Exception {
        // Pre-action 0 visits the children and then applies the post-action, 1 skips the children
        // and returns true, 2 returns false to stop the walk, and any other value throws.
        switch (getVisitorPreAction(visitor)) {
            case 0:
                if (!acceptChildren(visitor)) {
                    return false;
                }
                return visitorActionToBool(getVisitorPostAction(visitor));
            case 1:
                return true;
            case 2:
                return false;
        }
        throw new IllegalStateException("Unknown visitor action.");
    }

    abstract int getVisitorPreAction(DocumentVisitor paramDocumentVisitor)
            throws Exception;

    abstract int getVisitorPostAction(DocumentVisitor paramDocumentVisitor)
            throws Exception;

    protected boolean acceptChildren(DocumentVisitor visitor) throws Exception {
        Node child = getFirstChild();
        while (child != null) {
            // next is read before the visit, so the walk goes on even if visiting detaches child.
            Node next = child.getNextSibling();

            if (!child.accept(visitor)) {
                return false;
            }
            child = next;
        }
        return true;
    }

    abstract boolean canContain(Node paramNode);

    /**
     * Checks run in order: reference belongs here, non-null, not self, not an ancestor, not its
     * own reference, same document, then canContain, which node type 37 bypasses.
     */
    final Node insertNode(Node newChild, Node refChild, boolean after) throws Exception {
        if ((refChild != null) && (refChild.getParentNode() != this)) {
            throw new IllegalArgumentException(
                    "The reference node is not a child of this node.");
        }
        if (newChild == null) {
            throw new IllegalArgumentException(
                    "Cannot insert a null node.");
        }
        if (newChild == this) {
            throw new IllegalArgumentException(
                    "Cannot add a node to self.");
        }
        if ((hasAncestor(newChild))) {
            throw new IllegalArgumentException(
                    "The newChild is an ancestor of this node.");
        }
        if (newChild == refChild) {
            throw new IllegalArgumentException(
                    "Cannot add a node before/after itself.");
        }
        DocumentBase document = getDocument();
        DocumentBase newChildDocument;
        if ((newChildDocument = newChild.getDocument()) != document) {
            throw new IllegalArgumentException(
                    "The newChild was created from a different document than the one that created this node.");
        }
        if ((newChild.getNodeType() != 37) && (!canContain(newChild))) {
            throw new IllegalArgumentException("Cannot insert a node of this type at this location.");
        }

        // The old parent and next sibling are read before removal, because detachChild clears
        // both, and ChangeTracker needs them afterward.
        CompositeNode oldParent = newChild.getParentNode();
        Node oldNextSibling = newChild.getNextSibling();
        if (oldParent != null) {
            // The removal from the old parent runs inside an update scope that is always disposed,
            // even if removeChild throws.
            DocumentUpdateScope updateScope = new DocumentUpdateScope(document);
            try {
                oldParent.removeChild(newChild);

            } finally {
                updateScope.dispose();
            }
        }

        NodeChangingArgs args;

        if ((args = document.startNodeChanging(newChild, null, this, 0)) !=
                null) {

            document.notifyNodeChanging(args);
        }

        // An empty list ignores refChild; otherwise, after with a null ref goes to the front, and
        // before with a null ref goes to the end.
        if (this.lastChild == null) {
            newChild.setPreviousSibling(null);
            newChild.setNextSibling(null);
            this.firstChild = newChild;
            this.lastChild = newChild;
        } else if (after) {

            if (refChild != null) {
                insertAfterNode(newChild, refChild);
            } else {
                insertBeforeNode(newChild, this.firstChild);
            }
        } else {
            if (refChild != null) {
                insertBeforeNode(newChild, refChild);
            } else {
                insertAfterNode(newChild, this.lastChild);
            }
        }
        // The parent link is set only after the sibling links are in place, just before the
        // changed notification.
        newChild.setParentNode(this);

        if (args != null) {
            document.notifyNodeChanged(args);
        }

        if (document.hasDrawingShapes()) {
            ChangeTracker.moveNodeBefore(newChild, oldParent, oldNextSibling);
        }

        return newChild;
    }

    private void insertAfterNode(Node newNode, Node refNode) {
        // The raw next sibling is used, and lastChild moves to the new node when the reference was
        // the last child.
        Node next = refNode.getRawNextSibling();
        newNode.setPreviousSibling(refNode);

        newNode.setNextSibling(next);
        refNode.setNextSibling(newNode);
        if (next == null)
            this.lastChild = newNode;
        else
            next.setPreviousSibling(newNode);
    }

    private void insertBeforeNode(Node newNode, Node refNode) {
        // The mirror of insertAfterNode: firstChild moves to the new node when the reference was
        // the first child.
        Node previous = refNode.getRawPreviousSibling();
        newNode.setPreviousSibling(previous);

        newNode.setNextSibling(refNode);
        refNode.setPreviousSibling(newNode);
        if (previous == null)
            this.firstChild = newNode;
        else
            previous.setNextSibling(newNode);
    }

    private Node detachChild(Node node) {
        // A first child that is also the last empties the list; otherwise the second child becomes
        // first.
        if (node == this.firstChild) {
            if (this.firstChild == this.lastChild) {
                this.firstChild = null;
                this.lastChild = null;
            } else {
                this.firstChild = node.getRawNextSibling();
                this.firstChild.setPreviousSibling(null);
            }
        } else {
            // node is not the first child here, so previous is non-null; a null next means node
            // was last and lastChild steps back.
            Node previous = node.getRawPreviousSibling();
            Node next = node.getRawNextSibling();
            previous.setNextSibling(next);
            if (next == null)
                this.lastChild = previous;
            else {
                next.setPreviousSibling(previous);
            }
        }
        // Clearing all three links leaves the node free to be linked again by insertNode or
        // appendNode.
        node.setNextSibling(null);
        node.setPreviousSibling(null);
        node.setParentNode(null);
        return node;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getNextMatchingNode(Node curNode) {
        // Returns curNode unchanged and records the next candidate: the first child when curNode
        // is this node, or else curNode's next sibling, which getCurrentNode then returns.
        Node result = curNode;
        this.currentMatchingNode = (curNode == this ? getFirstChild() :
                curNode.getNextSibling());
        return result;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Node getCurrentNode() {
        return this.currentMatchingNode;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public CompositeNode getContainer() {
        return this;
    }

    /**
     * firstChild and lastChild are either both null or both set; any code that relinks children
     * must keep that.
     */
    private Node firstChild;
    private Node lastChild;
    private Node currentMatchingNode;
}
