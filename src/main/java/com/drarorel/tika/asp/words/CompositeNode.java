package com.drarorel.tika.asp.words;


import java.util.Iterator;

/**
 * The base type of all nodes storing child nodes.
 */
public abstract class CompositeNode<T extends Node> extends Node implements NodeContainer, Iterable<T> {

    private Node firstChild;
    private Node lastChild;
    private Node currentNode;

    /**
     * Initializes a new instance of the CompositeNode class.
     */
    protected CompositeNode() {
    }

    /**
     * Initializes a new instance of the CompositeNode class.
     *
     * @param doc The owner document.
     */
    protected CompositeNode(DocumentBase doc) {
        super(doc);
    }

    /**
     * Moves every child into the parent in place of this node, then detaches this node. A parent
     * is required. Taking the last child each time and inserting it directly after this node keeps
     * the order: children A, B, C are placed as C, then B before C, then A before B, giving A, B,
     * C.
     */
    protected void coreRemoveSelfOnly() throws Exception {
        if (getParentNode() == null)
            throw new IllegalStateException("This node is not attached to any document");

        while (hasChildNodes()) {
            getParentNode().insertAfter(getLastChild(), this);
        }

        remove();
    }

    /**
     * Read-only. Always true, as this node can contain child nodes.
     */
    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * True if this node has any child nodes.
     */
    public boolean hasChildNodes() {
        // firstChild and lastChild are null together or set together, so testing one is enough.
        return getLastChild() != null;
    }

    final boolean hasNonBlankChild() {
        return getFirstNonBlankChild() != null;
    }

    final boolean hasSingleChild() {
        return hasChildNodes() && (getFirstChild() == getLastChild());
    }

    /**
     * Searches depth-first through all descendants and stops at the first MarkerNode found.
     */
    final boolean containsFieldStart() {
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof MarkerNode)
                return true;

            CompositeNode composite;
            if ((composite = NodeUtils.tryCast(n, CompositeNode.class)) != null && composite.containsFieldStart()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a NodeCollection that contains all child nodes of this node.
     */
    public NodeCollection getChildNodes() {
        return getChildNodes(NodeType.ANY, false);
    }

    /**
     * The first child node of this node. If this node has no children, null is returned.
     */
    public Node getFirstChild() {
        return firstChild;
    }

    /**
     * The last child node of this node. If this node has no children, null is returned.
     */
    public Node getLastChild() {
        return lastChild;
    }

    final Node getFirstNonBlankChild() {
        return NodeUtils.firstNonBlank(getFirstChild(), false);
    }

    final Node getLastNonBlankChild() {
        return NodeUtils.lastNonBlank(getLastChild(), false);
    }

    final CompositeNode getFirstNonBlankCompositeChild() {
        return (CompositeNode) NodeUtils.firstNonBlank(getFirstChild(), true);
    }

    final CompositeNode getLastNonBlankCompositeChild() {
        return (CompositeNode) NodeUtils.lastNonBlank(getLastChild(), true);
    }

    /**
     * Skips insignificant nodes from the front; returns null when the list is empty or holds only
     * insignificant nodes.
     */
    final Node getFirstSignificantChild() {
        Node start = getFirstChild();
        while (start != null && NodeUtils.isInsignificant(start)) {
            start = start.getNextSibling();
        }
        return start;
    }

    /**
     * Mirror of getFirstSignificantChild, walking back from the last child.
     */
    final Node getLastSignificantChild() {
        Node end = getLastChild();
        while (end != null && NodeUtils.isInsignificant(end)) {
            end = end.getPreviousSibling();
        }
        return end;
    }

    /**
     * Gets the number of child nodes regardless of the node type.
     */
    public int getCount() {
        int count = 0;
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            count++;
        }
        return count;
    }

    /**
     * The clone's child links are cleared so it never shares the source's child list. Cloned
     * children are added through appendNode, without validation or notification.
     */
    @Override
    Node deepCloneWith(boolean isCloneChildren, NodePairListener options) {
        CompositeNode cloned = (CompositeNode) super.deepCloneWith(isCloneChildren, options);
        cloned.lastChild = null;
        cloned.firstChild = null;
        if (isCloneChildren) {
            for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
                cloned.appendNode(child.deepCloneWith(true, options));
            }
        }
        return cloned;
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
        NodeUtils.append(builder, getOwnText());
    }

    /**
     * Returns a NodeCollection that contains all child nodes of the specified type.
     *
     * @param nodeType The node type to select. Use 0 to select all node types.
     * @param isDeep   True to include all descendants of the specified type. False to select only immediate children of the specified type.
     */
    public NodeCollection getChildNodes(int nodeType, boolean isDeep) {
        return new NodeCollection<>(this, nodeType, isDeep);
    }

    final NodeCollection getChildNodesByTypes(int[] nodeTypes, boolean isDeep) {
        return new NodeCollection<>(this, nodeTypes, isDeep);
    }

    /**
     * Retrieves a node by nodeType and Index.
     *
     * @param nodeType The type of node.
     * @param index    The 0-based index.
     * @param isDeep   Determines whether the search includes all children, or only immediate children.
     */
    public Node getChild(int nodeType, int index, boolean isDeep) {
        // Fast path for a non-negative index among immediate children. lastIndex counts the
        // matches still needed: index 2 starts it at 3, so the third matching node is returned.
        // nodeType 0 matches every node.
        if (index >= 0 && !isDeep) {
            int lastIndex = index + 1;

            // For some node types only the non-blank children need to be walked.
            boolean isOptimizePossible = NodeUtils.canSearchNonBlankOnly(nodeType);

            Node node = isOptimizePossible ? getFirstNonBlankChild() : getFirstChild();

            while (node != null) {
                if (node.getNodeType() == nodeType || nodeType == 0) {
                    lastIndex--;
                }

                if (lastIndex == 0) {
                    return node;
                }

                node = isOptimizePossible ? node.getNextSiblingOrAncestor() : node.getNextSibling();
            }
            // If we got here then the specified index was more than there are matching nodes.
            return null;
        } else {
            // Descendant search or negative array indexes require a full array.
            NodeCollection children = getChildNodes(nodeType, isDeep);
            return children.get(index);
        }
    }

    /**
     * Selects a list of nodes matching the XPath expression.
     */
    public NodeList selectNodes(String xpath) {
        return OoxmlPartWriter.selectNodes(this, xpath);
    }

    /**
     * Selects the first Node that matches the XPath expression.
     */
    public Node selectSingleNode(String xpath) {
        return OoxmlPartWriter.selectNode(this, xpath);
    }

    /**
     * Provides an enumerator that you can use to iterate through the child nodes of the current CompositeNode instance.
     */
    @Override
    public Iterator<T> iterator() {
        return new NodeCursorIterator<>(this);
    }

    /**
     * Adds the specified node to the end of the current list of child nodes.
     *
     * @param newChild The node to add.
     */
    public Node appendChild(Node newChild) throws Exception {
        return insertAfter(newChild, getLastChild());
    }

    /**
     * Adds the specified node to the beginning of the current list of child nodes.
     *
     * @param newChild The node to add.
     */
    public Node prependChild(Node newChild) throws Exception {
        return insertBefore(newChild, getFirstChild());
    }

    /**
     * Inserts the specified node immediately after the specified reference node.
     *
     * @param newChild The node to insert.
     * @param refChild The node that is the reference node. The newNode is placed after the refNode.
     */
    public Node insertAfter(Node newChild, Node refChild) throws Exception {
        return insertNodeInternal(newChild, refChild, true);
    }

    /**
     * Inserts the specified node immediately before the specified reference node.
     *
     * @param newChild The node to insert.
     * @param refChild The node that is the reference node. The newNode is placed before this node.
     */
    public Node insertBefore(Node newChild, Node refChild) throws Exception {
        return insertNodeInternal(newChild, refChild, false);
    }

    /**
     * Removes the specified child node.
     */
    public Node removeChild(Node oldChild) {
        if (oldChild == null)
            throw new NullPointerException("oldChild");
        if (oldChild.getParentNode() != this)
            throw new IllegalArgumentException("This node is not a parent of the oldChild node.");

        // A null node throws NullPointerException, and a node with another parent throws
        // IllegalArgumentException.
        DocumentBase doc = getDocument();

        NodeChangingArgs args = doc.beginNodeChanging(oldChild, this, null, 1);

        // When the document is save-ready and ChangeTracker.removeOwnInsertions returns true, the
        // method returns at once, with no unlink here and no notifications.
        if (doc.isSaveReady() && ChangeTracker.removeOwnInsertions(oldChild)) {
            return oldChild;
        }

        if (args != null) {
            doc.notifyNodeChanging(args);
        }

        Node result = unlinkChild(oldChild);

        if (args != null) {
            doc.notifyNodeChanged(args);
        }

        return result;
    }

    /**
     * Removes all the child nodes of this node.
     */
    public void removeAllChildren() {
        NodeRemover.removeBetween(getFirstChild(), null);
    }

    /**
     * Removes all SmartTag nodes that are descendants of this node.
     */
    public void removeSmartTags() throws Exception {
        // The cast assumes every node returned for type 27 is a SmartTag. Each tag is replaced by
        // its own children.
        Iterator<Node> iter = getChildNodes(NodeType.SMART_TAG, true).iterator();

        while (iter.hasNext()) {
            SmartTag tag = (SmartTag) iter.next();
            tag.coreRemoveSelfOnly();
        }
    }

    /**
     * Links newChild as the last child with no notification and no change tracking. The caller
     * must pass a detached node, since its old siblings are not relinked.
     */
    final Node appendNode(Node newChild) {
        // WARNING. No validity checks are performed in this method. Do not use it in public API.
        newChild.getParentNode();
        if (lastChild == null) {
            newChild.setPreviousRaw(null);
            newChild.setNextRaw(null);
            firstChild = newChild;
        } else {
            newChild.setPreviousRaw(lastChild);
            newChild.setNextRaw(null);
            lastChild.setNextRaw(newChild);
        }

        lastChild = newChild;
        newChild.setParentRaw(this);
        return newChild;
    }

    /**
     * Moves the nodes from startNode up to, but not including, endNode in front of refNode, one at
     * a time. A null endNode moves through to the last sibling. Each node goes before the same
     * refNode, so the original order is kept.
     */
    final void moveRangeBefore(Node startNode, Node endNode, Node refNode) throws Exception {
        if (endNode != null && endNode.getParentNode() != startNode.getParentNode())
            throw new IllegalArgumentException("The start and end nodes should have the same parent.");

        Node curChild = startNode;
        while (curChild != endNode) {
            // Read before moving, since the insertion relinks curChild into this node's list.
            Node next = curChild.getNextSibling();
            insertBefore(curChild, refNode);
            curChild = next;
        }
    }

    /**
     * Same range rules as moveRangeBefore. refNode advances to each moved node, so the range keeps
     * its order after the original refNode.
     */
    final void moveRangeAfter(Node startNode, Node endNode, Node refNode) throws Exception {
        if (endNode != null && endNode.getParentNode() != startNode.getParentNode())
            throw new IllegalArgumentException("The start and end nodes should have the same parent.");

        Node curChild = startNode;
        while (curChild != endNode) {
            Node next = curChild.getNextSibling();
            refNode = insertAfter(curChild, refNode);
            curChild = next;
        }
    }

    /**
     * Returns the index of the specified child node in the child node collection, or -1 if the specified node is not a child node.
     *
     * @param child The node to locate.
     */
    public int indexOf(Node child) {
        int i = 0;
        for (Node kid = getFirstChild(); kid != null; kid = kid.getNextSibling()) {
            if (kid == child) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * The index counts only significant children and matches with nodeMatches rather than
     * identity; returns -1 if none matches.
     */
    final int indexOfSignificantChild(Node child, boolean includeFirstSectionAndParaBreak) {
        int i = 0;
        for (Node kid = getFirstChild(); kid != null; kid = kid.getNextSibling()) {
            if (!NodeUtils.isInsignificant(kid)) {
                if (NodeUtils.nodeMatches(child, kid)) {
                    return i;
                }
                i++;
            }
        }

        return -1;
    }

    /**
     * Gets the length of text in this node and all its descendants.
     */
    @Override
    final int getTextLength() {
        // Sums the children before the node's own text, in the same order that appendText builds
        // the text.
        int len = 0;
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            len += child.getTextLength();
        len += getOwnText().length();

        return len;
    }

    /**
     * Text held by this node itself, appended after its children's text. It is empty here, and
     * subclasses may override it.
     */
    String getOwnText() {
        return "";
    }

    final String getChildrenText() {
        StringBuilder builder = new StringBuilder();
        appendChildText(builder);
        return builder.toString();
    }

    private void appendChildText(StringBuilder tmpSB) {
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            child.appendText(tmpSB);
        }
    }

    /**
     * A skip result returns true, so siblings are still visited, but neither the children nor
     * visitEnd are. visitEnd runs only when every child finished without stopping.
     */
    protected boolean acceptCore(DocumentVisitor visitor) throws Exception {
        // 0: continue, 1: skip this node, 2: stop.
        switch (visitStart(visitor)) {
            case 0:
                if (acceptChildren(visitor)) {
                    return visitorActionToBool(visitEnd(visitor));
                }
                return false;
            case 1:
                return true;
            case 2:
                return false;
            default:
                throw new IllegalStateException("Unknown visitor action.");
        }
    }

    abstract int visitStart(DocumentVisitor visitor) throws Exception;

    abstract int visitEnd(DocumentVisitor visitor) throws Exception;

    /**
     * The next sibling is read before visiting, so a visitor may remove or move the current child
     * without cutting the walk short. Returns false as soon as a child asks to stop.
     */
    protected boolean acceptChildren(DocumentVisitor visitor) throws Exception {
        for (Node child = getFirstChild(), next; child != null; child = next) {
            next = child.getNextSibling();
            if (child.accept(visitor) == false) {
                return false;
            }
        }

        return true;
    }

    abstract boolean isValidChild(Node childNode);

    /**
     * Shared by insertAfter and insertBefore. All checks run before anything changes, so a
     * rejected node leaves both trees untouched. A null refChild means the start of the list when
     * inserting after, and the end of the list when inserting before.
     */
    final Node insertNodeInternal(Node newChild, Node refChild, boolean insertAfterRef) throws Exception {
        if (refChild != null && refChild.getParentNode() != this)
            throw new IllegalArgumentException("The reference node is not a child of this node.");

        if (newChild == null) {
            throw new IllegalArgumentException("Cannot insert a null node.");
        } else if (newChild == this) {
            throw new IllegalArgumentException("Cannot add a node to self.");
        } else if (hasAncestorNode(newChild)) {
            throw new IllegalArgumentException("The newChild is an ancestor of this node.");
        } else if (newChild == refChild) {
            throw new IllegalArgumentException("Cannot add a node before/after itself.");
        }

        DocumentBase doc = getDocument();
        DocumentBase newChildDoc = newChild.getDocument();
        if (newChildDoc != doc) {
            throw new IllegalArgumentException(
                    "The newChild was created from a different document than the one that created this node.");
        }

        // Nodes of type 37 are accepted without asking isValidChild.
        if (newChild.getNodeType() != NodeType.SYSTEM && !isValidChild(newChild)) {
            throw new IllegalArgumentException("Cannot insert a node of this type at this location.");
        }

        // Prepare some data we need for notifications and change tracking.
        CompositeNode newChildOriginalParent = newChild.getParentNode();
        // Read before the removal below clears newChild's links; change tracking receives it
        // together with the original parent.
        Node newChildOriginalNextSibling = newChild.getNextSibling();

        // A node that already has a parent, this node included, is detached first. refChild stays
        // valid here because it was checked to differ from newChild.
        if (newChildOriginalParent != null) {
            DocumentScope updateScope = new DocumentScope(doc);
            try {
                // Remove the Node from the old parent.
                newChildOriginalParent.removeChild(newChild);
            } finally {
                updateScope.dispose();
            }
        }

        // The insert notification is raised only after the old parent has released the node. A
        // null args means no notification is sent.
        NodeChangingArgs args = doc.beginNodeChanging(newChild, null, this, 0);
        if (args != null) {
            doc.notifyNodeChanging(args);
        }

        // Handle the case of inserting into an empty CompositeNode first.
        if (lastChild == null) {
            newChild.setPreviousRaw(null);
            newChild.setNextRaw(null);
            firstChild = newChild;
            lastChild = newChild;
        } else if (insertAfterRef) {
            // Inserting after the specified node or at the beginning of the list.
            if (refChild != null) {
                insertBeforeLink(newChild, refChild);
            } else {
                insertAfterLink(newChild, firstChild);
            }
        } else {
            // Inserting before the specified node or at the end of the list.
            if (refChild != null) {
                insertAfterLink(newChild, refChild);
            } else {
                insertBeforeLink(newChild, lastChild);
            }
        }

        newChild.setParentRaw(this);

        if (args != null) {
            doc.notifyNodeChanged(args);
        }

        if (doc.isSaveReady()) {
            ChangeTracker.moveNode(newChild, newChildOriginalParent, newChildOriginalNextSibling);
        }

        return newChild;
    }

    // Links newChild in directly after refChild.
    private void insertBeforeLink(Node newChild, Node refChild) {
        Node parent = refChild.getNextRaw();

        newChild.setPreviousRaw(refChild);
        newChild.setNextRaw(parent);
        refChild.setNextRaw(newChild);

        if (parent == null) {
            lastChild = newChild;
        } else {
            parent.setPreviousRaw(newChild);
        }
    }

    // Links newChild in directly before refChild.
    private void insertAfterLink(Node newChild, Node refChild) {
        Node tmp = refChild.getPreviousRaw();

        newChild.setPreviousRaw(tmp);
        newChild.setNextRaw(refChild);
        refChild.setPreviousRaw(newChild);

        if (tmp == null) {
            firstChild = newChild;
        } else {
            tmp.setNextRaw(newChild);
        }
    }

    /**
     * The caller must pass a child of this node. The child leaves with its sibling links and
     * parent cleared, so it can be inserted elsewhere. Removing the only child empties both ends
     * of the list.
     */
    private Node unlinkChild(Node child) {
        if (child == firstChild) {
            if (firstChild == lastChild) {
                firstChild = null;
                lastChild = null;
            } else {
                firstChild = child.getNextRaw();
                firstChild.setPreviousRaw(null);
            }
        } else {
            Node previous = child.getPreviousRaw();
            Node next = child.getNextRaw();

            previous.setNextRaw(next);

            if (next == null) {
                lastChild = previous;
            } else {
                next.setPreviousRaw(previous);
            }
        }

        child.setNextRaw(null);
        child.setPreviousRaw(null);
        child.setParentRaw(null);
        return child;
    }

    @ReservedForInternalUse
    @Override
    @Deprecated
    public Node getNextMatchingNode(Node curNode) {
        Node tmp = curNode;
        currentNode = (curNode == this) ? getFirstChild() : curNode.getNextSibling();
        return tmp;
    }

    @ReservedForInternalUse
    @Override
    @Deprecated
    public Node getCurrentNode() {
        return currentNode;
    }

    @ReservedForInternalUse
    @Override
    @Deprecated
    public CompositeNode getContainer() {
        return this;
    }


}
