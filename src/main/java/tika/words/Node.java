/*
 * Models a node in a document tree with a parent link and doubly linked sibling links. A node that
 * is in a document but not yet placed in the tree points at the document's sentinel node (type
 * 38), so getParentNode reports null while getDocument still resolves through that link.
 * Navigation methods build on the raw sibling links and getParentNode: pre-order walks, ancestor
 * searches, and scope-aware sibling lookups delegated to NodeUtils. Document order is decided by
 * pushing each node's path to the root onto a stack and popping the shared part. Cloning copies
 * every field, then clears the copy's sibling links and re-points its parent at the sentinel.
 */
package tika.words;

import java.util.Iterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;

/**
 * The private parent and sibling fields are written only by the package-level setters,
 * setDocumentFrom and cloneInternal, so callers in this package must keep neighbouring links
 * consistent.
 */
public abstract class Node implements Cloneable {

	protected Node() {
	}

	/**
	 * Points the new node at the document's sentinel, so it has a document but no parent node
	 * until inserted; a null doc leaves the parent null.
	 */
	protected Node(DocumentBase doc) {
		setDocumentFrom(doc);
	}

	/**
	* Returns the type of this node.
	*/
	public abstract int getNodeType();

	/**
	* Returns the composite node that contains this node as a child.
	*/
	public CompositeNode getParentNode() {
		// A type 38 parent is the sentinel set by setDocumentFrom or setParentNode(null), so a
		// node that is only attached to a document reports no parent.
		if (parent == null)
			return null;
		else if (parent.getNodeType() == 38)
			return null;
		else
			return (CompositeNode)parent;
	}

	final CompositeNode getOutermostParentNode() {
		// Climbs while the parent is an inline container and returns the first parent that is not
		// one, or null when the chain ends.
		if (NodeUtils.isInlineContainer(getParentNode()))
			return getParentNode().getOutermostParentNode();
		else
			return getParentNode();
	}

	final CompositeNode getParentNodeSkippingInline() {
		// Same climb, but transparent containers are passed as well, so the result is the nearest
		// ancestor that is neither kind.
		if (NodeUtils.isInlineContainer(getParentNode()) || NodeUtils.isTransparentContainer(getParentNode()))
			return getParentNode().getParentNodeSkippingInline();
		else
			return getParentNode();
	}

	/**
	* Returns the document to which this node belongs.
	*/
	public DocumentBase getDocument() {
		// The lookup delegates to the parent, which is the sentinel for an unplaced node; a node
		// created without a document has a null parent and gets null.
		if (parent != null)
			return parent.getDocument();
		else
			return null;
	}

	/**
	* Returns the document to which this node belongs.
	* Throws if the node does not belong to the main document.
	*/
	final Document getMainDocument() {
		DocumentBase doc;
		if ((doc = getDocument()) instanceof Document)
			return (Document)doc;
		else
			throw new IllegalStateException("This operation requires the node to be inside the main document.");
	}

	/**
	 * Unlike getMainDocument this never throws IllegalStateException: a glossary document is
	 * unwrapped through getDocument2, a null document causes a NullPointerException and any other
	 * DocumentBase a ClassCastException.
	 */
	final Document getMainDocumentUnwrapped() {
		DocumentBase doc;
		if ((doc = getDocument()) instanceof Document)
			return (Document)doc;
		else
			return ((GlossaryDocument)doc).getDocument2();
	}

	/**
	* Returns the node immediately preceding this node.
	*/
	public Node getPreviousSibling() {
		Node node = this;
		return previousSibling;
	}

	final Node getPreviousSiblingSkippingMarkers() {
		// Steps back past siblings that NodeUtils treats as skippable; returns null when only such
		// nodes precede this one.
		Node node = this;
		while ((node = node.getPreviousSibling()) != null && NodeUtils.isSkippableSibling(node));
		return node;
	}

	final Node getPrevSiblingInScope() {
		Node sibling;
		// When nothing in scope is found at this level and the parent is an inline container, the
		// search resumes from the parent's own position, so siblings are found across inline
		// wrappers.
		if ((sibling = NodeUtils.previousInScope(getPreviousSibling(), false)) == null && NodeUtils.isInlineContainer(getParentNode()))
			sibling = getParentNode().getPrevSiblingInScope();

		return sibling;
	}

	final Node getNextSiblingInScope() {
		Node sibling;
		if ((sibling = NodeUtils.nextInScope(getNextSibling(), false)) == null && NodeUtils.isInlineContainer(getParentNode()))
			sibling = getParentNode().getNextSiblingInScope();

		return sibling;
	}

	final CompositeNode getPreviousCompositeNode() {
		// Walks scoped previous siblings until one reports isComposite, so the cast only ever
		// receives a composite node or null.
		Node node = this;
		while ((node = node.getPrevSiblingInScope()) != null && !node.isComposite());
		return (CompositeNode)node;
	}

	final CompositeNode getNextCompositeNode() {
		Node node = this;
		while ((node = node.getNextSiblingInScope()) != null && !node.isComposite());
		return (CompositeNode)node;
	}

	/**
	* Returns the node immediately following this node.
	*/
	public Node getNextSibling() {
		Node node = this;
		return nextSibling;
	}

	final Node getNextSiblingSkippingMarkers() {
		Node node = this;
		while ((node = node.getNextSibling()) != null && NodeUtils.isSkippableSibling(node));
		return node;
	}

	/**
	 * nextPreOrder, previousPreOrder and the composite searches test this before casting to
	 * CompositeNode.
	 */
	public boolean isComposite() {
		return false;
	}

	public Range getRange() {
		return new Range(this);
	}

	final boolean isLastChild() {
		// A node without a parent counts as both the first and the last child.
		if (getParentNode() == null || this == getParentNode().getLastChild())
			return true;
		return false;
	}

	final boolean isFirstChild() {
		if (getParentNode() == null || this == getParentNode().getFirstChild())
			return true;
		return false;
	}

	final boolean precededOnlyByMarkers() {
		// True when every preceding sibling is a marker node, including when there are none.
		Node sibling = getPreviousSibling();

		while (sibling != null) {
			if (NodeUtils.isMarkerNode(sibling)) {
				sibling = sibling.getPreviousSibling();
				continue;
			}
			else
				return false;
		}

		return true;
	}

	/**
	 * The raw accessors and setters touch only this node's own link; keeping the neighbour's
	 * opposite link in step is the caller's job.
	 */
	final Node getRawNextSibling() {
		return nextSibling;
	}

	final void setNextSibling(Node value) {
		nextSibling = value;
	}

	final Node getRawPreviousSibling() {
		return previousSibling;
	}

	final void setPreviousSibling(Node value) {
		previousSibling = value;
	}

	final Node getNextSiblingOrParent() {
		Node node = this;
		// Returns null only for a last child whose parent is the sentinel or null.
		return nextSibling != null ? nextSibling : getParentNode();
	}

	/**
	 * Document (1) maps to kind 0, Section (2) to 1, Body and HeaderFooter (3, 4) to 2; other
	 * nodes are classified by NodeUtils predicates tested in the order table, list, list item,
	 * heading, falling back to 7.
	 */
	final int getStructureKind() {
		switch (getNodeType()) {
			case 1:
				return 0;

			case 2:
				return 1;

			case 3:
			case 4:
				return 2;

			default:
				boolean heading = NodeUtils.isHeading(this);
				boolean listItem = NodeUtils.isListItem(this);
				boolean list = NodeUtils.isList(this);
				boolean table = NodeUtils.isTable(this);
				Node parent;
				// A structured document tag parent (type 28) passes its own kind down.
				int parentStructureKind = (parent = getParentNode()) != null && parent.getNodeType() == 28 ? getParentNode().getStructureKind() : 7;
				// A missing parent is given type 38, the same as the sentinel case.
				int parentType = parent != null ? parent.getNodeType() : 38;

				// A table that is also a heading, list item or list still wins under a kind 4
				// parent or a Table (5) parent; for example a node that is both table and list
				// under a Body parent falls through and is returned as kind 5.
				if (table &&
					(!heading && !listItem && !list || parentStructureKind == 4 || parentType == 5))
					return 4;

				if (list &&
					(!heading && !listItem || parentStructureKind == 5 || parentType == 6))
					return 5;
				
				// A list item that is also a heading stays kind 3 under a kind 3 parent, or when
				// the parent's own kind is not 3 and the parent is neither a kind 6 structured
				// document tag, a SmartTag (27) nor OfficeMath (35).
				if ((listItem) &&
					(!heading || parentStructureKind == 3 || parent != null && parent.getStructureKind() != 3 && parentStructureKind != 6 && parentType != 27 && parentType != 35))
					return 3;

				if (heading)
					return 6;

				return 7;
		}
	}

	/**
	* Creates a duplicate of the node.
	*/
	public Node deepClone(boolean isCloneChildren) {
		return cloneInternal(isCloneChildren, null);
	}

	Node cloneInternal(boolean cloneChildren, NodeListener listener) {
		Node newNode = (Node)memberwiseClone();

		// The shallow copy still holds the original's links; a node that had a parent is
		// re-pointed at its document's sentinel, so the clone keeps its document but has no parent
		// node.
		if (parent != null)
			newNode.parent = getDocument().getSentinelNode();

		newNode.nextSibling = null;
		newNode.previousSibling = null;
		// The listener is told only after the clone's links are cleared.
		if (listener != null)
			listener.onNodeCloned(this, newNode);

		return newNode;
	}

	public abstract boolean accept(DocumentVisitor visitor) throws Exception;

	/**
	 * Action codes 0 and 1 both mean continue (true), 2 means stop (false); any other code throws.
	 */
	protected static boolean visitorActionToBool(int action) {
		switch (action) {
			case 0:
				return true;
			case 1:
				return true;
			case 2:
				return false;
			default:
				throw new IllegalStateException("Unknown visitor action.");
		}
	}

	/**
	* Returns a plain text representation of the node.
	*/
	public String getText() {
		// Base nodes carry no text; appendText and getTextLength build on this result.
		return "";
	}

	void appendText(StringBuilder builder) {
		CollectionUtil.append(builder, getText());
	}

	/**
	 * Tests ancestors by class, from the direct parent upward; this node itself is never matched.
	 */
	public CompositeNode getAncestor(Class ancestorType) {
		CompositeNode current = getParentNode();
		while (current != null) {
			if (ancestorType.isInstance(current))
				return current;

			current = current.getParentNode();
		}

		return null;
	}

	public CompositeNode getAncestor(int ancestorType) {
		CompositeNode current = getParentNode();
		while (current != null) {
			if (current.getNodeType() == ancestorType)
				return current;

			current = current.getParentNode();
		}

		return null;
	}

	/**
	* Removes itself from the parent.
	*/
	public void remove() {
		if (getParentNode() == null)
			throw new IllegalStateException("Cannot remove because there is no parent.");

		getParentNode().removeChild(this);
	}

	final void setParentNode(Node value) {
		// Null re-attaches the node to the sentinel instead of clearing the parent, so the node
		// must already have a document or getDocument returns null and the call throws.
		parent = value != null ? value : getDocument().getSentinelNode();
	}

	final void setDocumentFrom(DocumentBase value) {
		parent = value != null ? value.getSentinelNode() : null;
	}

	final boolean hasAncestor(Node node) {
		if (node == null)
			throw new NullPointerException("node");

		Node current = getParentNode();
		// Stopping when the climb reaches this node again ends the loop even if the parent chain
		// loops back.
		while (current != null && current != this) {
			if (current == node)
				return true;

			current = current.getParentNode();
		}

		return false;
	}

	final Node getRootNode() {
		// A node without a composite parent reports its document, which may be null; otherwise the
		// topmost composite ancestor is returned.
		if (getParentNode() == null)
			return getDocument();
		else {
			Node node = this;
			while (node.getParentNode() != null)
				node = node.getParentNode();

			return node;
		}
	}

	int getTextLength() {
		return getText().length();
	}

	/**
	 * Descends to the first child when there is one; otherwise climbs to the nearest ancestor with
	 * a next sibling. Example: for the last child of the last child of rootNode the climb reaches
	 * rootNode and the result is null.
	 */
	public Node nextPreOrder(Node rootNode) {
		Node next;
		if ((next = isComposite() ? ((CompositeNode)this).getFirstChild() : null) == null) {
			next = this;

			while (next != null && next != rootNode && next.getNextSibling() == null)
				next = next.getParentNode();

			if (next != null && next != rootNode)
				next = next.getNextSibling();
		}

		if (next == rootNode)
			next = null;

		return next;
	}

	/**
	 * Moves to the deepest last descendant of the previous sibling, or to the parent when there is
	 * none; reaching rootNode yields null, so rootNode itself is never returned.
	 */
	public Node previousPreOrder(Node rootNode) {
		Node last;
		Node prev = getPreviousSibling();

		while (prev != null && (last = prev.isComposite() ? ((CompositeNode)prev).getLastChild() : null) != null)
			prev = last;

		if (prev == null)
			prev = getParentNode();

		if (prev == rootNode)
			prev = null;

		return prev;
	}

	/**
	* Retrieves the next sibling node of the specified type.
	* 
	* The Node.NextSibling property always retrieves the immediate sibling of this node.
	* 
	* @param type The type of node to retrieve.
	* @return Next sibling node of the specified type or null if no sibling node of the
	* specified type was found.
	*/
	final Node getNextSiblingOfType(int type) {
		Node current = getNextSibling();

		while (current != null) {
			if (type == current.getNodeType())
				break;

			current = current.getNextSibling();
		}

		return current;
	}

	/**
	* Retrieves the previous sibling node of the specified type.
	* 
	* The Node.PreviousSibling property always retrieves the immediate sibling of this node.
	* 
	* @param type The type of node to retrieve.
	* @return Previous sibling node of the specified type or null if no sibling node of the
	* specified type was found.
	*/
	final Node getPreviousSiblingOfType(int type) {
		Node current = getPreviousSibling();

		while (current != null) {
			if (type == current.getNodeType())
				break;

			current = current.getPreviousSibling();
		}

		return current;
	}

	/**
	 * Repeats previousPreOrder until a node of the given type appears, bounded by rootNode.
	 */
	final Node getPreviousPreOrderOfType(Node rootNode, int type) {
		Node current = previousPreOrder(rootNode);

		while (current != null && current.getNodeType() != type)
			current = current.previousPreOrder(rootNode);

		return current;
	}

	final Node getSiblingByDirection(boolean isForward) {
		if (isForward)
			return getNextSibling();
		else
			return getPreviousSibling();
	}

	/**
	* Generates text representation of the current node.
	*/
	public String toString(int saveFormat) throws Exception {
		TextExtractor2 textExtractor;
		textExtractor = NodeUtils.createTextExtractorForFormat(saveFormat);
		return textExtractor.extractText(this);
	}

	/**
	* Generates text representation of the current node.
	*/
	public String toString(SaveOptions saveOptions) throws Exception {
		TextExtractor2 textExtractor;
		textExtractor = NodeUtils.createTextExtractor(saveOptions);
		return textExtractor.extractText(this);
	}

	final Node findAncestorOfType(int nodeType) {
		Node ancestor = getParentNode();

		while (ancestor != null) {
			if (ancestor.getNodeType() == nodeType)
				return ancestor;

			// The search never climbs past a story root; type 0 ("Any") matches the story root
			// itself.
			if (NodeUtils.isStoryRoot(ancestor)) {
				if (nodeType == 0)
					return ancestor;

				break;
			}

			ancestor = ancestor.getParentNode();
		}

		return null;
	}

	final NodeCursor getStartPosition() {
		Node prevNode;
		// The start cursor sits at the end of the previous sibling, or at the parent for a first
		// child; getEndPosition mirrors this.
		if ((prevNode = getPreviousSibling()) != null)
			return NodeCursor.createAtEnd(prevNode);
		else
			return NodeCursor.create(getParentNode());
	}

	final NodeCursor getEndPosition() {
		Node nextNode;
		if ((nextNode = getNextSibling()) != null)
			return NodeCursor.create(nextNode);
		else
			return NodeCursor.createAtEnd(getParentNode());
	}

	final boolean isBefore(Node node) {
		return isNodeBefore(this, node);
	}

	final boolean isOutsideDocument() {
		// Type 1 is Document, so this is true when no composite ancestor is a Document node.
		return getAncestor(1) == null ? true : false;
	}

	static Node getCommonAncestor(Node firstNode, Node secondNode) {
		if (firstNode == secondNode)
			return firstNode;

		if (firstNode != null && secondNode != null) {
			ObjectStack<Node> pathA = Node.getPathToRoot(firstNode);
			ObjectStack<Node> pathB = Node.getPathToRoot(secondNode);

			return Node.findCommonPathNode(pathA, pathB);
		} else
			return null;
	}

	static boolean isNodeBefore(Node first, Node second) {
		if (first == null || second == null)
			return false;

		ObjectStack<Node> pathA = Node.getPathToRoot(first);
		ObjectStack<Node> pathB = Node.getPathToRoot(second);
		Node commonParent;

		if ((commonParent = Node.findCommonPathNode(pathA, pathB)) == null)
			return false;

		// An empty path means that node is the common ancestor: if first is an ancestor of second
		// only pathA is empty and the result is true; the same node empties both and gives false.
		if (pathA.size() == 0 || pathB.size() == 0) {
			return pathB.size() > 0;
		}

		Object currentNodeA = pathA.peek();
		Object currentNodeB = pathB.peek();

		// The stack tops are now the children of the common ancestor on each path, and whichever
		// appears first among its children decides the order.
		Iterator iterator = ((CompositeNode)commonParent).getChildNodes().iterator();
		while (iterator.hasNext()) {
			Node child;
			if ((child = (Node)iterator.next()) == currentNodeA)
				return true;
			else if (child == currentNodeB)
				return false;
		}

		return false;
	}

	/**
	 * The node is pushed first, so the root ends on top of the stack and the two paths can be
	 * compared from the root down.
	 */
	private static ObjectStack<Node> getPathToRoot(Node node) {
		ObjectStack<Node> path = new ObjectStack<Node>();
		while (node != null) {
			path.push(node);
			node = node.getParentNode();
		}

		return path;
	}

	/**
	 * Pops equal tops from both stacks; the last popped node is the deepest common ancestor and
	 * the stacks keep each path below it, while different roots give null.
	 */
	private static Node findCommonPathNode(ObjectStack<Node> pathA, ObjectStack<Node> pathB) {
		Node commonPathNode = null;

		while (pathA.peek() == pathB.peek()) {
			commonPathNode = pathA.pop();
			pathB.pop();

			if (pathA.size() == 0 || pathB.size() == 0)
				break;
		}

		return commonPathNode;
	}

	/**
	 * Names the type codes that getParentNode, getStructureKind and isOutsideDocument test; an
	 * unmapped code returns a fixed message instead of throwing.
	 */
	public static String nodeTypeToString(int nodeType) {
		switch (nodeType) {
			case 0:
				return "Any";

			case 3:
				return "Body";

			case 10:
				return "BookmarkEnd";

			case 9:
				return "BookmarkStart";

			case 32:
				return "BuildingBlock";

			case 7:
				return "Cell";

			case 19:
				return "Comment";

			case 34:
				return "CommentRangeEnd";

			case 33:
				return "CommentRangeStart";

			case 1:
				return "Document";

			case 12:
				return "EditableRangeEnd";

			case 11:
				return "EditableRangeStart";

			case 24:
				return "FieldEnd";

			case 23:
				return "FieldSeparator";

			case 22:
				return "FieldStart";

			case 20:
				return "Footnote";

			case 25:
				return "FormField";

			case 31:
				return "GlossaryDocument";

			case 17:
				return "GroupShape";

			case 4:
				return "HeaderFooter";

			case 14:
				return "MoveFromRangeEnd";

			case 13:
				return "MoveFromRangeStart";

			case 16:
				return "MoveToRangeEnd";

			case 15:
				return "MoveToRangeStart";

			case 38:
				return "Null";

			case 8:
				return "Paragraph";

			case 6:
				return "Row";

			case 21:
				return "Run";

			case 2:
				return "Section";

			case 18:
				return "Shape";

			case 27:
				return "SmartTag";

			case 26:
				return "SpecialChar";

			case 36:
				return "SubDocument";

			case 37:
				return "System";

			case 5:
				return "Table";

			case 35:
				return "OfficeMath";

			case 28:
				return "StructuredDocumentTag";

			case 29:
				return "StructuredDocumentTagRangeStart";

			case 30:
				return "StructuredDocumentTagRangeEnd";

			default:
				return "Unknown node type.";
		}
	}

	public int getCustomNodeId() {
		return customNodeId;
	}

	public void setCustomNodeId(int value) {
		customNodeId = value;
	}

	/**
	 * Builds child indices from this node upward, so the leaf index comes first: the third child
	 * of a node that is the second child of a parentless node gives "2.1".
	 */
	private String getIndexPath() {
		StringBuilder builder = new StringBuilder();
		Node current = this;

		while (current != null && current.getParentNode() != null) {
			int index = 0;
			Node child = current.getParentNode().getFirstChild();

			while (child != null && child != current) {
				index++;
				child = child.getNextSibling();
			}

			CollectionUtil.appendFormat(builder, "{0}{1}", new Object[] { (current == this) ? "" : ".", index });

			current = current.getParentNode();
		}

		return MessageFormatter.normalize(builder.toString());
	}

	@Override
	public String toString() {
		return MessageFormatter.normalize(MessageFormatter.format("{0} {1}", nodeTypeToString(getNodeType()), getIndexPath()));
	}

	public void dd() {
	}

	/**
	 * Wraps Object.clone and rethrows its checked exception unchecked; Node implements Cloneable.
	 */
	protected Object memberwiseClone() {
		try {
			return clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Holds a composite parent, the document's sentinel for a node in a document but outside the
	 * tree, or null for a node created without a document.
	 */
	private Node parent;

	/**
	* Next sibling node. Null if this is the last sibling.
	*/
	private Node nextSibling;
	/**
	* Previous sibling node. Null if this is the first sibling.
	*/
	private Node previousSibling;

	/**
	 * Not read by any method of this class; the shallow copy made in cloneInternal carries it into
	 * clones.
	 */
	private int customNodeId;
}
