/*
 * Cursor over the node tree, holding a node plus an offset, where a run lacking the key 885
 * attribute spans its text length and any other node spans one position. moveWithListener takes
 * one step by trying, in fixed order, a character step, entering a composite, jumping to the
 * node's boundary, moving to a sibling and climbing to the parent. It reports which one worked to
 * an optional listener. The length is cached per node and cleared whenever setNode changes the
 * node.
 */
package com.drarorel.tika.asp.words;

final class NodeCursor implements Cloneable {
	NodeCursor(Node node) {
		this(node, 0);
	}

	NodeCursor(Node node, int offset) {
		this.node = node;
		this.offset = offset;
		this.cachedLength = -1;
	}

	static NodeCursor startAt(Node node) {
		NodeCursor cursor;
		(cursor = new NodeCursor(node)).moveToStart();

		return cursor;
	}

	static NodeCursor endAt(Node node) {
		NodeCursor cursor;
		(cursor = new NodeCursor(node)).moveToEnd();

		return cursor;
	}

	final Node getNode() {
		return node;
	}

	private void setNode(Node value) {
		node = value;

		cachedLength = -1;
	}

	final int getOffset() {
		return offset;
	}

	final void setOffset(int value) {
		offset = value;
	}

	final boolean isAtStart() {
		return 0 >= offset;
	}

	final boolean isAtEnd() {
		return getLength() <= offset;
	}

	final boolean isNullNode() {
		return null == node;
	}

	final void moveToStart() {
		offset = 0;
	}

	final void moveToEnd() {
		offset = getLength();
	}

	final boolean moveWithOptions(Node root, boolean forward,
			boolean enterComposite, boolean exitComposite, boolean stayInRun,
			boolean allowPartialRun) {
		return moveWithListener(root, forward, enterComposite, exitComposite,
				stayInRun, allowPartialRun, null);
	}

	/**
	 * A null cursor lands on root, at its start going forward or its end going back; otherwise the
	 * offset is first clamped to 0 through length. False means no step applied, as when sitting at
	 * a composite root's end moving forward.
	 */
	final boolean moveWithListener(Node root, boolean forward,
			boolean enterComposite, boolean exitComposite, boolean stayInRun,
			boolean allowPartialRun, IndentSetter indentSetter) {
		if (isNullNode()) {
			if (root == null) {
				throw new NullPointerException("root");
			}

			setNode(root);
			offset = (forward ? 0 : getLength());
			return true;
		}

		offset = Math.min(getLength(), Math.max(0, offset));

		// The event code tells the listener which kind of step was taken.
		int event = 0;
		if (moveByChar(forward, stayInRun, allowPartialRun)) {
			event = 1;
		} else if (moveIntoComposite(root, forward, enterComposite,
				exitComposite)) {
			event = 5;
		} else if (moveToBoundary(forward, allowPartialRun)) {
			event = 2;
		} else if (moveToSibling(root, forward)) {
			event = 3;
		} else if (moveToParent(root, forward, enterComposite, exitComposite,
				stayInRun, allowPartialRun)) {
			event = 4;
		}

		if (event != 0) {
			if (indentSetter != null) {
				indentSetter.setIndent(event);
			}
			return true;
		}
		return false;
	}

	final boolean isAtLeafEnd() {
		return (!node.isComposite()) && (isAtEnd());
	}

	final boolean isSamePosition(NodeCursor cursor) {
		if (cursor == null) {
			return false;
		}
		return (isSameNode(cursor)) && (offset == cursor.offset);
	}

	final boolean isSameNode(NodeCursor cursor) {
		if (cursor == null) {
			return false;
		}
		return node == cursor.node;
	}

	/**
	 * Object.clone gives a shallow copy: the node is shared, while offset and cached length move
	 * independently.
	 */
	final NodeCursor copy() {
		return (NodeCursor) memberwiseClone();
	}

	/**
	 * Without allowPartialRun a step must leave one character ahead, so in a run of length 5
	 * offset 4 can't step to 5, nor offset 1 back to 0; with it both steps work.
	 */
	private boolean moveByChar(boolean forward, boolean stayInRun,
			boolean allowPartialRun) {
		if ((node instanceof CompositeNode)) {
			return false;
		}

		if (!stayInRun) {
			return false;
		}

		if (forward) {
			if (offset + (allowPartialRun ? 1 : 2) > getLength()) {
				return false;
			}
			offset += 1;
		} else {
			if (offset - (allowPartialRun ? 1 : 2) < 0) {
				return false;
			}
			offset -= 1;
		}
		return true;
	}

	/**
	 * Enters only from the edge facing the walk, forward at the start or backward at the end,
	 * landing on the first child's start or the last child's end. A search boundary other than
	 * root is entered only when exitComposite is set.
	 */
	private boolean moveIntoComposite(Node root, boolean forward,
			boolean enterComposite, boolean exitComposite) {
		if (!enterComposite) {
			return false;
		}

		if ((!forward || !isAtStart()) && ((forward) || (!isAtEnd()))) {
			return false;
		}

		if ((!exitComposite) && (root != node)
				&& (NodeUtils.isSearchBoundary(node))) {
			return false;
		}

		if (!node.isComposite()) {
			return false;
		}

		CompositeNode cn;
		if (!(cn = (CompositeNode) node).hasChildNodes()) {
			return false;
		}

		setNode(forward ? cn.getFirstChild() : cn.getLastChild());
		offset = (forward ? 0 : getLength());
		return true;
	}

	private boolean moveToBoundary(boolean forward, boolean allowPartialRun) {
		if (!allowPartialRun) {
			return false;
		}

		if (forward) {
			if (isAtEnd()) {
				return false;
			}
			moveToEnd();
		} else {
			if (isAtStart()) {
				return false;
			}
			moveToStart();
		}
		return true;
	}

	/**
	 * The root never moves sideways, which keeps a walk inside it.
	 */
	private boolean moveToSibling(Node root, boolean forward) {
		if (root == node) {
			return false;
		}

		if ((forward) && (null != node.getNextSibling())) {
			setNode(node.getNextSibling());

			offset = 0;
			return true;
		}

		if ((!forward) && (null != node.getPreviousSibling())) {
			setNode(node.getPreviousSibling());

			offset = getLength();
			return true;
		}
		return false;
	}

	/**
	 * Climbs unless the parent is a search boundary other than root and exitComposite is off. The
	 * cursor lands on the parent's far side for the direction; without allowPartialRun it takes
	 * one more step at once, so the parent boundary is not a stopping place.
	 */
	private boolean moveToParent(Node root, boolean forward,
			boolean enterComposite, boolean exitComposite, boolean stayInRun,
			boolean allowPartialRun) {
		if (node == root) {
			return false;
		}

		if (null == node.getParentNode()) {
			return false;
		}

		if ((exitComposite) || (root == node.getParentNode())
				|| (!NodeUtils.isSearchBoundary(node.getParentNode()))) {
			setNode(node.getParentNode());

			offset = (forward ? getLength() : 0);
			return (allowPartialRun)
					|| (moveWithOptions(root, forward, enterComposite,
							exitComposite, stayInRun, false));
		}
		return false;
	}

	// Runs count their text length, every other node counts as one position.
	private int getLength() {
		if (cachedLength == -1) {
			if ((NodeType.RUN == node.getNodeType())
					&& (!((Run) node).getRunProperties().containsKey(885))) {
				cachedLength = node.getTextLength();
			} else {
				cachedLength = 1;
			}
		}
		return cachedLength;
	}

	final void invalidateLength() {
		cachedLength = -1;
	}

	/** True once the node's length has been measured and cached. */
	final boolean isComputed() {
		return cachedLength != -1;
	}

	/** Measures and caches the node's length now. */
	final void compute() {
		getLength();
	}

	/**
	 * True when the cursor stands at the end of a composite node, as a walk leaves it rather than
	 * enters it.
	 */
	final boolean isReverse() {
		return node != null && node.isComposite() && isAtEnd();
	}

	/**
	 * Shared cursor with no node, whose first move puts it on the given root.
	 */
	static NodeCursor NULL_CURSOR = new NodeCursor(null);

	private Node node;

	private int offset;

	private int cachedLength;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
