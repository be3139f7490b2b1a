/*
 * Base class of a document tree. Each node keeps one parent link and two sibling links, and every
 * traversal here (sibling scans, pre-order steps, ancestor searches, document-order comparison) is
 * built from those links plus first and last child access on CompositeNode. A node with no real
 * parent can point at its document's sentinel node instead. getParentNode hides any parent of type
 * NULL, while getDocument follows the raw link, so such a node has no visible parent but still
 * reaches its document. Questions about node kinds (transparent parents, markup, search
 * boundaries) are passed to NodeUtils.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import java.util.Iterator;

public abstract class Node implements Cloneable {
    /**
     * Raw link. setParentRaw, setDocument and deepCloneWith may store the document's sentinel here
     * rather than a real parent, so read it through getParentNode when the visible parent is
     * meant.
     */
    private Node parent;

    /**
     * This field and nextSibling form a doubly linked list of a parent's children. The raw setters
     * change one side only, so callers must keep both directions consistent.
     */
    private Node previousSibling;

    private Node nextSibling;

    private int customNodeId;

    @Override
    public String toString() {
        // Gives the type name, then the index path. For example, a Paragraph with path 0.1.0 gives
        // "Paragraph 0.1.0" before normalization.
        return MessageFormatter.normalize(MessageFormatter.format("{0} {1}", Node.nodeTypeToString(this.getNodeType()), this.getIndexPath()));
    }

    /**
     * 返回当前节点的父节点。
     *
     * @return
     */
    public CompositeNode getParentNode() {
        if (this.parent == null) {
            return null;
        }

        // 类型38（Null）的节点不作为父节点返回
        if (parent.getNodeType() == NodeType.NULL) {
            return null;
        }

        return (CompositeNode) this.parent;
    }

    /**
     * 返回当前节点的外层父（祖先）节点。
     *
     * @return
     */
    final CompositeNode getOuterParentNode() {
        // Each transparent parent is skipped by asking it for its own outer parent, so a chain of
        // transparent wrappers is climbed until a non-transparent parent or null is reached.
        if (NodeUtils.isTransparentParent(this.getParentNode())) {
            return this.getParentNode().getOuterParentNode();
        }

        return this.getParentNode();
    }

    /**
     * 返回当前节点的外层父（祖先）节点，同时跳过图形类的父节点。
     *
     * @return
     */
    final CompositeNode getOuterParentNodeSkipShapes() {
        // Same climb as getOuterParentNode, but parents accepted by isTransparentShapeParent are
        // skipped as well.
        if (NodeUtils.isTransparentParent(this.getParentNode()) || NodeUtils.isTransparentShapeParent(this.getParentNode())) {
            return this.getParentNode().getOuterParentNodeSkipShapes();
        }

        return this.getParentNode();
    }

    /**
     * 获取Document。
     *
     * @return
     */
    public DocumentBase getDocument() {
        // Follows the raw parent field, not getParentNode, so a parent that getParentNode hides is
        // still followed. A node with no parent at all gives null here; otherwise the answer comes
        // from the parent's own getDocument.
        if (parent != null) {
            return parent.getDocument();
        }

        return null;
    }

    /**
     * 返回当前节点所属的Document节点，如果不属于则抛异常。
     *
     * @return
     */
    final Document getMainDocument() {
        DocumentBase document = this.getDocument();
        if (document instanceof Document) {
            return (Document) document;
        }

        throw new IllegalStateException("This operation requires the node to be inside the main document.");
    }

    /**
     * 获取Document，或GlossaryDocument所属的Document
     *
     * @return
     */
    final Document getMainDocumentOrGlossary() {
        DocumentBase document = this.getDocument();
        if (document instanceof Document) {
            return (Document) document;
        }

        // Any document that is not a Document is cast to GlossaryDocument. Another DocumentBase
        // subclass throws ClassCastException, and a node with no document fails with
        // NullPointerException on getDocument2.
        return ((GlossaryDocument) document).getDocument2();
    }

    /**
     * 返回前一个兄弟节点。
     *
     * @return
     */
    public Node getPreviousSibling() {
        return previousSibling;
    }

    /**
     * 获取当前节点的前一个非标记（markup）同级节点。
     *
     * @return
     */
    final Node getPreviousNonMarkupSibling() {
        Node node = this;
        // The empty loop body is intended: the condition both steps back and tests. It stops at
        // the first non-markup sibling, or at null when every earlier sibling is markup.
        while ((node = node.getPreviousSibling()) != null && NodeUtils.isMarkupNode(node)) {
            ;
        }

        return node;
    }

    /**
     * 返回前一个兄弟节点或祖先节点。
     *
     * @return
     */
    final Node getPreviousSiblingOrAncestor() {
        // The search from the previous sibling (possibly null) goes to NodeUtils.findPreviousNode.
        // Only when that finds nothing and the parent is transparent does the search continue from
        // the parent, so it leaves transparent containers but stops at any other parent.
        Node node = NodeUtils.findPreviousNode(this.getPreviousSibling(), false);
        if (node == null && NodeUtils.isTransparentParent(this.getParentNode())) {
            node = this.getParentNode().getPreviousSiblingOrAncestor();
        }
        return node;
    }

    /**
     * 获取下一个兄弟节点或祖先节点。
     *
     * @return
     */
    final Node getNextSiblingOrAncestor() {
        Node node = NodeUtils.findNextNode(this.getNextSibling(), false);
        if (node == null && NodeUtils.isTransparentParent(this.getParentNode())) {
            node = this.getParentNode().getNextSiblingOrAncestor();
        }

        return node;
    }

    /**
     * Returns true if this node can contain other nodes.
     */
    public boolean isComposite() {
        // nextPreOrder, previousPreOrder and the composite-node searches cast to CompositeNode
        // when this returns true. An override returning true must therefore be a CompositeNode.
        return false;
    }

    /**
     * 获取前面的CompositeNode节点，不存在则返回null。
     *
     * @return
     */
    final CompositeNode getPreviousCompositeNode() {
        Node node = this;
        // Repeats getPreviousSiblingOrAncestor until a composite node turns up or the walk runs
        // out. Casting a null result gives null.
        while (node != null) {
            node = node.getPreviousSiblingOrAncestor();
            if (node != null && node.isComposite()) {
                break;
            }
        }

        return (CompositeNode) node;
    }

    /**
     * 获取后面的CompositeNode节点，不存在则返回null。
     *
     * @return
     */
    final CompositeNode getNextCompositeNode() {
        Node node = this;
        while (node != null) {
            // Mirror of getPreviousCompositeNode, stepping forward with getNextSiblingOrAncestor.
            node = node.getNextSiblingOrAncestor();
            if (node != null && node.isComposite()) {
                break;
            }
        }

        return (CompositeNode) node;
    }

    /**
     * 获取下一个兄弟节点，不存在则返回null。
     *
     * @return
     */
    public Node getNextSibling() {
        return nextSibling;
    }

    /**
     * 获取下一个非标记（markup）同级节点，不存在则返回null。
     *
     * @return
     */
    /**
     * The next node in document order that is not a composite node (a run, a field character, a
     * shape ...), descending into composites; null at the end of the tree.
     */
    final Node getNextNonCompositeNode() {
        Node node = this;
        // Empty body: the loop steps in pre-order with no root bound (null) and skips composite
        // nodes, ending at the first leaf or at the end of the tree.
        while ((node = node.nextPreOrder(null)) != null && node.isComposite()) {
            ;
        }

        return node;
    }

    /**
     * Forward twin of getPreviousNonMarkupSibling. It returns null when every following sibling is
     * markup.
     */
    final Node getNextNonMarkupSibling() {
        Node node = this;
        while ((node = node.getNextSibling()) != null && NodeUtils.isMarkupNode(node)) {
            ;
        }

        return node;
    }

    /**
     * 返回当前节点的范围对象。
     *
     * @return
     */
    public Range getRange() {
        return new Range(this);
    }

    public abstract int getNodeType();


    final boolean isLastChild() {
        // A node with no visible parent counts as both the first child and the last child.
        return this.getParentNode() == null || this == this.getParentNode().getLastChild();
    }

    /**
     * 如果当前节点是父节点的第一个子节点，或没有父节点，则返回true，否则返回false。
     */
    final boolean isFirstChild() {
        return this.getParentNode() == null || this == this.getParentNode().getFirstChild();
    }

    /**
     * 如果所有前一个兄弟节点都满足条件，则返回true，否则返回false。
     *
     * @return
     */
    final boolean precedingSiblingsMatch() {
        // Vacuously true when there is no previous sibling. Otherwise the first sibling that fails
        // NodeUtils.isMatchingSibling ends the scan with false.
        Node node = this.getPreviousSibling();
        while (node != null) {
            if (!NodeUtils.isMatchingSibling(node)) {
                return false;
            }

            node = node.getPreviousSibling();
        }
        return true;
    }

    /**
     * These raw accessors touch only this node's own link; the neighbour's opposite link is left
     * unchanged.
     */
    final Node getNextRaw() {
        return nextSibling;
    }

    final void setNextRaw(Node value) {
        this.nextSibling = value;
    }

    final Node getPreviousRaw() {
        return this.previousSibling;
    }

    final void setPreviousRaw(Node value) {
        previousSibling = value;
    }


    final Node getNextOrParent() {
        // Returns null for the last child when it has no visible parent, including a node whose
        // parent is hidden by getParentNode.
        return nextSibling != null ? nextSibling : getParentNode();
    }

    // 返回节点所处的布局层级（0-7）
    final int getLayoutLevel() {
        // Document, Section and Body/HeaderFooter get fixed levels. Every other type is placed
        // using four position flags from NodeUtils and facts about its parent.
        switch (this.getNodeType()) {
            case NodeType.DOCUMENT:
                return 0;
            case NodeType.SECTION:
                return 1;
            case NodeType.BODY:
            case NodeType.HEADER_FOOTER:
                return 2;
            default:
                boolean isAtExactStart = NodeUtils.isAtExactStart(this);
                boolean isAtExactEnd = NodeUtils.isAtExactEnd(this);
                boolean isWithinParagraph = NodeUtils.isWithinParagraph(this);
                boolean isAtExactParagraphEnd = NodeUtils.isAtExactParagraphEnd(this);

                Node parentNode = getParentNode();
                // parentLL is the parent's own level only when the parent is a
                // StructuredDocumentTag. Otherwise it is 7, which never equals 3, 4 or 5 and
                // passes the != 6 check below.
                int parentLL = parentNode != null && parentNode.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG
                        ? getParentNode().getLayoutLevel()
                        : 7;

                // With no visible parent, the parent type is taken as 38, the Null code in
                // nodeTypeToString.
                int parentNodeType = parentNode != null
                        ? parentNode.getNodeType()
                        : 38;

                // The compared codes are, per nodeTypeToString, 5 Table, 6 Row, 27 SmartTag and 35
                // OfficeMath. For example, a node at the exact paragraph end whose parent is a
                // Table gets 4 whatever the other flags are.
                if (isAtExactParagraphEnd
                        && (!isAtExactStart && !isAtExactEnd && !isWithinParagraph || parentLL == 4 || parentNodeType == 5)) {
                    return 4;
                } else if (isWithinParagraph && (!isAtExactStart && !isAtExactEnd || parentLL == 5 || parentNodeType == 6)) {
                    return 5;
                } else if (isAtExactEnd
                        && (!isAtExactStart
                        || parentLL == 3
                        || parentNode != null && parentNode.getLayoutLevel() != 3 && parentLL != 6 && parentNodeType != 27 && parentNodeType != 35)) {
                    return 3;
                } else {
                    // What is left gets 6 if at the exact start, otherwise 7.
                    if (isAtExactStart) {
                        return 6;
                    }

                    return 7;
                }
        }
    }

    /**
     * Creates a duplicate of the node.
     *
     * @param isCloneChildren
     * @return
     */
    public Node deepClone(boolean isCloneChildren) {
        return deepCloneWith(isCloneChildren, null);
    }

    Node deepCloneWith(boolean isCloneChildren, NodePairListener nodePairListener) {
        // memberwiseClone copies every field shallowly, including customNodeId and the links that
        // are reset just below.
        Node instance = (Node) memberwiseClone();

        // Detaches the copy. An original with any parent gives a copy pointing at the same
        // document's sentinel, so the copy still belongs to that document; an original without a
        // parent gives a copy with no document. Sibling links are always cleared.
        instance.parent = parent != null ? this.getDocument().getSentinelNode() : null;
        instance.previousSibling = null;
        instance.nextSibling = null;

        if (nodePairListener != null) {
            // The listener receives the original first, then the copy.
            nodePairListener.onNodeCloned(this, instance);
        }

        return instance;
    }

    /**
     * Accepts a visitor.
     */
    public abstract boolean accept(DocumentVisitor visitor) throws Exception;

    /**
     * Converts a VisitorAction value to a bool.
     *
     * @param action
     * @return
     */
    protected static boolean visitorActionToBool(int action) {
        // Action 0 or 1 gives true and 2 gives false; any other value throws IllegalStateException
        // instead of guessing.
        switch (action) {
            case 0:
            case 1:
                return true;

            case 2:
                return false;

            default:
                throw new IllegalStateException("Unknown visitor action.");
        }
    }

    /**
     * The base text is empty. getTextLength and appendText both read getText, so an override of
     * getText changes both of them.
     */
    public String getText() {
        return "";
    }

    void appendText(StringBuilder stringBuilder) {
        NodeUtils.append(stringBuilder, this.getText());
    }

    public CompositeNode getAncestor(Class type) {
        // The search starts at the parent, so the node itself never matches. It ends at the top or
        // at a parent hidden by getParentNode. isInstance lets subclasses of the given type match.
        CompositeNode current = this.getParentNode();
        while (current != null) {
            if (type.isInstance(current)) {
                return current;
            }

            current = current.getParentNode();
        }

        return null;
    }

    public CompositeNode getAncestor(int nodeType) {
        // Same climb as the class-based overload, but it compares exact type codes.
        CompositeNode current = this.getParentNode();
        while (current != null) {
            if (current.getNodeType() == nodeType) {
                return current;
            }

            current = current.getParentNode();
        }

        return null;
    }

    /**
     * 移除当前节点，如果没有父节点则抛异常
     */
    public void remove() {
        // The check uses the visible parent, so a node whose only parent is hidden by
        // getParentNode also throws.
        if (this.getParentNode() == null) {
            throw new IllegalStateException("Cannot remove because there is no parent.");
        }

        this.getParentNode().removeChild(this);
    }

    final void setParentRaw(Node parent) {
        // A null parent is replaced by the document's sentinel so the node can still reach its
        // document. That needs getDocument() to be non-null first; otherwise this throws
        // NullPointerException.
        this.parent = parent != null ? parent : this.getDocument().getSentinelNode();
    }

    final void setDocument(DocumentBase doc) {
        // Unlike setParentRaw, a null document clears the link entirely.
        parent = doc != null ? doc.getSentinelNode() : null;
    }

    final boolean hasAncestorNode(Node node) {
        if (node == null) {
            throw new NullPointerException("node");
        }

        Node current = this.getParentNode();
        // Testing current != this ends the climb if the parent chain loops back to this node.
        while (current != null && current != this) {
            if (current == node) {
                return true;
            }

            current = current.getParentNode();
        }

        return false;
    }

    /**
     * 返回树的根节点。
     *
     * @return Node
     */
    final Node getRootNode() {
        // Without a visible parent, the root is taken to be the document, which may be null.
        // Otherwise the climb stops at the topmost visible ancestor.
        if (this.getParentNode() == null) {
            return this.getDocument();
        }

        Node current = this;
        while (current.getParentNode() != null) {
            current = current.getParentNode();
        }
        return current;
    }

    int getTextLength() {
        return this.getText().length();
    }

    /**
     * 理论上，返回此节点在树上的后续节点，否则返回null。
     *
     * @param rootNode
     * @return
     */
    public Node nextPreOrder(Node rootNode) {
        // Pre-order step: a composite with children goes to its first child. Otherwise the walk
        // climbs to the nearest node (itself or an ancestor) that has a next sibling, and that
        // sibling comes next. Example: the last run of paragraph P, where P has next sibling Q,
        // gives Q; if P is rootNode the result is null.
        Node node = this.isComposite() ? ((CompositeNode) this).getFirstChild() : null;
        if (node == null) {
            node = this;
            while (node != null && node != rootNode) {
                if (node.getNextSibling() != null) {
                    break;
                }

                node = node.getParentNode();
            }

            if (node != null && node != rootNode) {
                node = node.getNextSibling();
            }
        }

        // A result equal to rootNode becomes null, so the walk never returns its bound. With a
        // null rootNode, the whole tree is walked.
        if (node == rootNode) {
            node = null;
        }

        return node;
    }

    /**
     * 理论上，返回此节点在树上的前一个节点。否则返回null。
     *
     * @param rootNode
     * @return
     */
    public Node previousPreOrder(Node rootNode) {
        // The step backward dives into the previous sibling's deepest last descendant. For
        // example, a previous sibling Table leads to its last row, then that row's last cell, and
        // so on down to a node with no children.
        Node previous = this.getPreviousSibling();
        Node lastChild;
        while (previous != null) {
            lastChild = previous.isComposite() ? ((CompositeNode) previous).getLastChild() : null;
            if (lastChild == null) {
                break;
            }

            previous = lastChild;
        }
        if (previous == null) {
            // A first child has its parent immediately before it in pre-order.
            previous = this.getParentNode();
        }

        if (previous == rootNode) {
            previous = null;
        }

        return previous;
    }

    /**
     * 获取指定类型的下一个兄弟节点。
     *
     * @param nodeType
     * @return
     */
    final Node getNextSiblingOfType(int nodeType) {
        // A linear scan; it returns null when no later sibling has the type.
        Node sibling = this.getNextSibling();
        while (sibling != null) {
            if (nodeType != sibling.getNodeType()) {
                sibling = sibling.getNextSibling();
            } else {
                break;
            }
        }
        return sibling;
    }

    /**
     * 获取指定类型的前一个兄弟节点。
     *
     * @param nodeType
     * @return
     */
    final Node getPreviousSiblingOfType(int nodeType) {
        Node sibling = this.getPreviousSibling();
        while (sibling != null) {
            if (nodeType != sibling.getNodeType()) {
                sibling = sibling.getPreviousSibling();
            } else {
                break;
            }
        }

        return sibling;
    }

    final Node getPreviousPreOrderOfType(Node rootNode, int nodeType) {
        // Every step back uses the same rootNode bound, so the search returns null rather than go
        // past it.
        Node node = this.previousPreOrder(rootNode);

        while (node != null && node.getNodeType() != nodeType) {
            node = node.previousPreOrder(rootNode);
        }

        return node;
    }

    final Node getSibling(boolean forward) {
        if (forward) {
            return this.getNextSibling();
        } else {
            return this.getPreviousSibling();
        }
    }

    /**
     * 将节点导出成指定格式。
     * @param saveFormat
     * @return
     * @throws Exception
     */
    public String toString(int saveFormat) throws Exception {
        // NodeUtils picks the converter from the format code, and the node's whole export is that
        // converter's output.
        NodeTextConverter extractor = NodeUtils.getExtractorForFormat(saveFormat);
        return extractor.extractText(this);
    }

    /**
     * 将节点导出成指定格式。
     * @param saveOptions
     * @return
     * @throws Exception
     */
    public String toString(SaveOptions saveOptions) throws Exception {
        NodeTextConverter extractor = NodeUtils.getExtractorForOptions(saveOptions);
        return extractor.extractText(this);
    }

    final Node getAncestorOfType(int nodeType) {
        // The type test runs before the boundary test, so a boundary of the requested type is
        // still returned. At any other boundary the search gives up with null, except that type 0
        // ("Any") returns the boundary node itself.
        for (Node current = this.getParentNode(); current != null; current = current.getParentNode()) {
            if (current.getNodeType() == nodeType) {
                return current;
            } else if (NodeUtils.isSearchBoundary(current)) {
                if (nodeType == 0) {
                    return current;
                }

                return null;
            }
        }

        return null;
    }

    final NodeCursor getStartPosition() {
        // The start is just after the previous sibling or, for a first child, at the start of the
        // parent. getEndPosition mirrors this.
        Node sibling = this.getPreviousSibling();
        if (sibling != null) {
            return NodeCursor.endAt(sibling);
        }

        return NodeCursor.startAt(this.getParentNode());
    }

    final NodeCursor getEndPosition() {
        Node sibling = this.getNextSibling();
        if (sibling != null) {
            return NodeCursor.startAt(sibling);
        }

        return NodeCursor.endAt(this.getParentNode());
    }

    final boolean isBefore(Node other) {
        return isBeforeInDocument(this, other);
    }
    /**
     * 如果节点不在Document中，则返回true。
     * @return
     */
    final boolean isOrphaned() {
        // Only ancestors are checked, starting from the parent, so a Document node on its own
        // counts as orphaned.
        return this.getAncestor(NodeType.DOCUMENT) == null;
    }

    static Node getCommonAncestor(Node node1, Node node2) {
        // Identical arguments, both null included, return themselves before the null check.
        if (node1 == node2) {
            return node1;
        }

        if (node1 == null || node2 == null) {
            return null;
        }

        ObjectStack<Node> ancestorStack1 = getAncestorStack(node1);
        ObjectStack<Node> ancestorStack2 = getAncestorStack(node2);

        return findLowestCommonNode(ancestorStack1, ancestorStack2);
    }

    static boolean isBeforeInDocument(Node node1, Node node2) {
        if (node1 == null || node2 == null) {
            return false;
        }

        // Each stack runs from the node at the bottom to its root at the top.
        ObjectStack<Node> node1Stack = getAncestorStack(node1);
        ObjectStack<Node> node2Stack = getAncestorStack(node2);

        Node commonAncestor = findLowestCommonNode(node1Stack, node2Stack);
        if (commonAncestor == null) {
            return false;
        }

        // After the shared ancestors are popped, an empty stack means that node is the common
        // ancestor itself. An ancestor counts as before its descendant (true), and a descendant
        // after its ancestor (false); two empty stacks mean the same node, giving false.
        if (node1Stack.size() == 0 || node2Stack.size() == 0) {
            return node2Stack.size() > 0;
        }

        // Each stack top is now the child of the common ancestor on the path to that node.
        // Example: kid1 at child index 3 and kid2 at index 1 give false, because the scan reaches
        // kid2 first.
        Node kid1 = node1Stack.peek();
        Node kid2 = node2Stack.peek();

        Iterator iterator = ((CompositeNode) commonAncestor).getChildNodes().iterator();
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            if (child == kid1) {
                return true;
            } else if (child == kid2) {
                return false;
            }
        }

        return false;
    }

    private static ObjectStack<Node> getAncestorStack(Node node) {
        ObjectStack<Node> stack = new ObjectStack<Node>();
        // The node is pushed first and its root last, so peek returns the root.
        for (Node n = node; n != null; n = n.getParentNode()) {
            stack.push(n);
        }

        return stack;
    }

    private static Node findLowestCommonNode(ObjectStack<Node> stack1, ObjectStack<Node> stack2) {
        Node lowestCommonNode = null;

        // Pops while both tops are the same node and stops once a stack empties, so peek is never
        // called on an empty stack. Nodes with different roots give null.
        while (stack1.peek() == stack2.peek()) {
            lowestCommonNode = stack1.pop();
            stack2.pop();

            if (stack1.size() == 0 || stack2.size() == 0) {
                break;
            }
        }

        return lowestCommonNode;
    }

    protected Node() {
    }

    protected Node(DocumentBase doc) {
        // A node created for a document starts out attached to it through the sentinel, with no
        // visible parent.
        this.setDocument(doc);
    }

    /**
     * 将NodeType的值转换为名称。
     *
     * @param nodeType
     * @return
     */
    public static String nodeTypeToString(int nodeType) {
        switch (nodeType) {
            case 0:
                return "Any";
            case 1:
                return "Document";
            case 2:
                return "Section";
            case 3:
                return "Body";
            case 4:
                return "HeaderFooter";
            case 5:
                return "Table";
            case 6:
                return "Row";
            case 7:
                return "Cell";
            case 8:
                return "Paragraph";
            case 9:
                return "BookmarkStart";
            case 10:
                return "BookmarkEnd";
            case 11:
                return "EditableRangeStart";
            case 12:
                return "EditableRangeEnd";
            case 13:
                return "MoveFromRangeStart";
            case 14:
                return "MoveFromRangeEnd";
            case 15:
                return "MoveToRangeStart";
            case 16:
                return "MoveToRangeEnd";
            case 17:
                return "GroupShape";
            case 18:
                return "Shape";
            case 19:
                return "Comment";
            case 20:
                return "Footnote";
            case 21:
                return "Run";
            case 22:
                return "FieldStart";
            case 23:
                return "FieldSeparator";
            case 24:
                return "FieldEnd";
            case 25:
                return "FormField";
            case 26:
                return "SpecialChar";
            case 27:
                return "SmartTag";
            case 28:
                return "StructuredDocumentTag";
            case 29:
                return "StructuredDocumentTagRangeStart";
            case 30:
                return "StructuredDocumentTagRangeEnd";
            case 31:
                return "GlossaryDocument";
            case 32:
                return "BuildingBlock";
            case 33:
                return "CommentRangeStart";
            case 34:
                return "CommentRangeEnd";
            case 35:
                return "OfficeMath";
            case 36:
                return "SubDocument";
            case 37:
                return "System";
            case 38:
                return "Null";
            default:
                return "Unknown node type.";
        }
    }

    /**
     * 获取自定义节点Id
     *
     * @return
     */
    public int getCustomNodeId() {
        return customNodeId;
    }

    /**
     * 设置自定义节点Id
     *
     * @param value
     */
    public void setCustomNodeId(int value) {
        customNodeId = value;
    }

    // 返回由各级父节点中的子节点序号组成的路径
    private String getIndexPath() {
        StringBuilder builder = new StringBuilder();
        Node currentNode = this;

        // Segments are appended from the node upward. A node that is child 2 of a parent, which is
        // child 0 of its parent, which is child 1 of the root, gives "2.0.1".
        while (currentNode != null && currentNode.getParentNode() != null) {
            int index = 0;
            Node child = currentNode.getParentNode().getFirstChild();

            // Counts the siblings before the node, so indices start at 0.
            while (child != null && child != currentNode) {
                ++index;
                child = child.getNextSibling();
            }

            // Only the node's own segment has no leading dot; each higher level adds ".index".
            NodeUtils.appendFormat(builder, "{0}{1}", new Object[]{currentNode == this ? "" : ".", index});

            currentNode = currentNode.getParentNode();
        }

        return MessageFormatter.normalize(builder.toString());
    }

    public void dd() {

    }

    /**
     * Object.clone copies all fields shallowly. Node implements Cloneable, so the checked
     * exception is only rewrapped as IllegalStateException to keep callers free of it.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
