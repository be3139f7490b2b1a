/*
 * Walks the nodes of a field range with a NodeCursor, from the range start to the range end. When
 * the range has a column ancestor, nodes outside the selected columns are skipped. The cursor is
 * null until the first advance, and reset returns it to that state. The iterator passes itself as
 * the progress listener to cursor moves, so setProgress can replace the cursor during a walk.
 * fetch copies the current node and trims a run's text to the range offsets; this trimming depends
 * on where the cursor is.
 */
package tika.words;

import java.util.Iterator;

class NodeIterator implements ProgressListener, Iterator {

	NodeIterator(FieldRange range) {
		this(range, false);
	}

	protected NodeIterator(FieldRange range, boolean ignoreRange) {
		this.range = range;
		this.ignoreRange = ignoreRange;
	}

	final boolean moveNext() {
		return advance(true, true);
	}

	final boolean advanceWith(boolean includeCurrent) {
		return this.advance(includeCurrent, true);
	}

	/**
	 * Returns false at once when the range reports content or is empty. On the first call the
	 * cursor copies the range start, and the start node itself is the first result if
	 * hasMoreAtStart holds and it passes the column check. With walkComposites, the inner loop
	 * keeps moving while the cursor is at an end position or still on the previous node, so each
	 * result is a newly entered node. The outer loop repeats until the node passes the column
	 * filter.
	 */
	final boolean advance(boolean includeCurrent, boolean walkComposites) {
		if (range.hasContent() || range.isEmpty())
			return false;

		if (cursor == null) {
			cursor = range.getStart().copy();

			if (range.hasMoreAtStart() && isWithinRange())
				return true;
		}

		if (shouldStop(true))
			return false;

		Node prevNode;
		do {
			prevNode = getCurrentNode();
			do {
				if (!cursor.moveToWithListener(null, true, includeCurrent, true,
						!walkComposites, true, this))
					return false;

				if (shouldStop(walkComposites))
					return false;
			} while (walkComposites && (cursor.isAtEnd() || getCurrentNode() == prevNode));
		} while (!isWithinRange());

		return true;
	}

	/**
	 * Only tests for a stop while the cursor is on the range end's node. It stops if the cursor is
	 * not also on the start node and the range has nothing more at its end. It also stops at an
	 * end position when atEndNode is set, or at the exact end position when it is not.
	 */
	private boolean shouldStop(boolean atEndNode) {
		if (!isInsideInner())
			return false;

		if (!isInsideOuter() && !range.hasMoreAtEnd())
			return true;

		if (cursor.isAtEnd() && atEndNode)
			return true;

		if (!atEndNode && cursor.isSamePosition(range.getEnd()))
			return true;

		return false;
	}

	private boolean isWithinRange() {
		if (!ignoreRange && !isCurrentInRange())
			return false;

		return true;
	}

	protected final boolean isCurrentInRange() {
		return isNodeInRange(getCurrentNode());
	}

	/**
	 * Follows the chain of getAncestor(5) results up to the column ancestor and returns false if
	 * the chain never meets it. A cell found as padding is replaced by its previous sibling, and
	 * the last column drops by one. For example, with columns 1 to 3 and a padding cell, the limit
	 * becomes 2, so a sibling at significant index 3 is out of range.
	 */
	protected final boolean isNodeInRange(Node node) {
		if (!range.hasColumnAncestor() || node == range.getColumnAncestor())
			return true;

		Node top = node;
		Node scan = null;
		while ((scan = top.getAncestor(5)) != null) {
			if (scan == range.getColumnAncestor())
				break;

			top = scan;
		}

		if (scan == null)
			return false;

		if (top.getStructureKind() == 4)
			return !NodeUtils.isPadding(top);

		// If top is not of kind 5, its kind-7 ancestor is used, and the loop then climbs to the
		// outermost parent that is still of kind 5.
		Node cell = top.getStructureKind() == 5 ? top : top
				.getAncestor(7);

		if (cell == null)
			return false;

		while (cell.getParentNode().getStructureKind() == 5)
			cell = cell.getParentNode();

		boolean isPad;
		if ((isPad = NodeUtils.isPadding(cell))
				&& (cell = cell.getPreviousSiblingSkippingMarkers()) == null)
			return false;

		int firstCol = range.getFirstColumn();
		int lastCol = range.getLastColumn() - (isPad ? 1 : 0);

		int index = cell.getParentNode().getSignificantIndexOf(cell, true);
		if (index < firstCol || index > lastCol)
			return false;

		return true;
	}

	/**
	 * Indicates whether the children of the node must be checked against the
	 * column range when the node is copied.
	 */
	private boolean isRangeChild(Node node) {
		if (!range.hasColumnAncestor())
			return false;

		Node row = range.getColumnAncestor();
		if (node == row
				|| (NodeUtils.isStructureNode(node) && !NodeUtils.isPadding(node) && node
						.getOutermostParentNode() == row))
			return true;

		return false;
	}

	/**
	 * Behavior 0 clones the node with its descendants. Behavior 1 clones only a type-21 node,
	 * without children, and otherwise returns the node itself. Any other value throws
	 * IllegalArgumentException.
	 */
	final Node fetch(NodeReplacer replacer, int behavior) throws Exception {
		boolean newline = matchesBehavior(behavior);
		boolean selfAndDescendants = isIncludeSelf(behavior);

		return fetchNode(getCurrentNode(), replacer, null, newline,
				selfAndDescendants);
	}

	protected final Node fetchNode(Node node, NodeReplacer replacer,
			NodeCopyOptions options, boolean newline, boolean selfAndDescendants)
			throws Exception {
		Node copy;
		if ((copy = copyNode(node, options, newline, selfAndDescendants, true)) == null)
			return null;

		// Example: text length 10, start offset 2, end offset 7 gives a count of 5, which is less
		// than 10, so cutText(2, 5, ...) keeps five characters. When the cursor is on neither end
		// node, the offsets are 0 and the full length, and no cut happens.
		if (node.getNodeType() == 21) {
			NodeCursor start = range.getStart();
			NodeCursor end = range.getEnd();

			Run copyRun = (Run) copy;
			int startOffset = isInsideOuter() ? start.getOffset() : 0;
			int endOffset = isInsideInner() && !end.isAtEnd() ? end.getOffset()
					: copyRun.getText().length();

			int count;
			if ((count = endOffset - startOffset) < copyRun.getText().length())
				copy = copyRun.cutText(startOffset, count, !newline);
		}

		if (replacer != null)
			copy = replacer.replace(node, copy, selfAndDescendants, options);

		return copy;
	}

	/**
	 * Returns null for a node that is out of range or excluded. When newline is false it returns
	 * the original node, not a clone. Children are always cloned, and are range-checked only when
	 * isRangeChild holds for this node.
	 */
	private Node copyNode(Node node, NodeCopyOptions options, boolean newline,
			boolean selfAndDescendants, boolean checkRange) {
		if (checkRange && !isNodeInRange(node))
			return null;

		if (isExcluded(node))
			return null;

		if (!newline) // node or subtree does not need new clone
			return node;

		Node copy = node.cloneInternal(false, options);
		if (!selfAndDescendants || !node.isComposite())
			return copy;

		// copy the children that pass the range and exclusion checks
		CompositeNode copyComp = (CompositeNode) copy;
		CompositeNode comp = (CompositeNode) node;
		boolean isChildOfContext = isRangeChild(node);

		Node next;
		for (Node child = comp.getFirstChild(); child != null; child = next) {
			next = child.getNextSibling();

			Node fetchedChildNode;
			if ((fetchedChildNode = copyNode(child, options, true, true,
					isChildOfContext)) != null)
				copyComp.appendNode(fetchedChildNode);
		}

		return copy;
	}

	/**
	 * Hook for subclasses; a node excluded here is dropped along with its whole subtree.
	 */
	protected boolean isExcluded(Node node) {
		return false;
	}

	private boolean matchesBehavior(int behavior) {
		switch (behavior) {
		case 0:
			return true;
		case 1:
			if (getCurrentNode().getNodeType() == 21)
				return true;

			return false;
		default:
			throw new IllegalArgumentException("Specified argument was out of "
					+ "the range of valid values.\r\n"
					+ "Parameter name: behavior");
		}
	}

	private static boolean isIncludeSelf(int behavior) {
		switch (behavior) {
		case 0:
			return true;
		case 1:
			return false;
		default:
			throw new IllegalArgumentException("Specified argument was out of "
					+ "the range of valid values.\r\n"
					+ "Parameter name: behavior");
		}
	}

	protected void onCursorMove(int action) {
	}

	/**
	 * A type-3 node is replaced by its parent; nodes of other types and null pass through
	 * unchanged.
	 */
	protected static Node toElementNode(Node node) {
		if (node == null)
			return null;

		if (node.getNodeType() != 3)
			return node;

		return node.getParentNode();
	}

	/**
	 * A type-3 node is treated as a Body and a type-4 node as a child of a Section; both give the
	 * body's first child. Other types are returned unchanged, and checked exceptions are rethrown
	 * wrapped in a RuntimeException.
	 */
	protected static Node firstContentNode(Node node) {
		if (node == null)
			return null;

		try {
			switch (node.getNodeType()) {
			case 3:
				return ((Body) node).getFirstChild();
			case 4: {
				Body body;
				if ((body = ((Section) node.getParentNode()).getBody()) != null)
					return body.getFirstChild();

				return null;
			}
			}
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
		return node;
	}

	// Iterator methods:

	@Override
	public boolean hasNext() {
		// hasNext advances the cursor and next only reads it, so hasNext must be called exactly
		// once before each next.
		return moveNext();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public final void reset() {
		cursor = null;
	}

	@Override
	public Object next() {
		return getCurrentNode();
	}

	/**
	 * Action 4 moves the cursor to the end of a type-3 node's parent. Action 5 moves it to the
	 * first content node. The onCursorMove hook runs for every action, including unhandled ones.
	 */
	@Override
	public final void setProgress(int action) {
		switch (action) {
		case 4:
			Node node;
			if ((node = toElementNode(getCurrentNode())) != getCurrentNode())
				cursor = NodeCursor.createAtEnd(node);
			break;
		case 5:
			if ((node = firstContentNode(getCurrentNode())) != getCurrentNode())
				cursor = NodeCursor.create(node);
			break;
		}

		onCursorMove(action);
	}

	/**
	 * True while the cursor is on the range start's node; fetchNode uses this to pick the start
	 * offset.
	 */
	private boolean isInsideOuter() {
		return range.getStart().isSameNode(cursor);
	}

	private boolean isInsideInner() {
		return range.getEnd().isSameNode(cursor);
	}

	final FieldRange getRange() {
		return range;
	}

	final Node getCurrentNode() {
		return cursor != null ? cursor.getNode() : null;
	}

	final NodeCursor getCursor() {
		return cursor;
	}

	private FieldRange range;
	private boolean ignoreRange;
	/**
	 * Null before the first advance and after reset; getCurrentNode then returns null.
	 */
	private NodeCursor cursor;

}
