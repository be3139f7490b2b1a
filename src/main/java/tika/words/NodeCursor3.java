/*
 * A cursor over a doubly linked list whose head and tail live in a ListLinkHolder. getNext points
 * forward and getChild points back. Each node carries an index and a depth that together give its
 * order: appended nodes take list.nextValue(), and nodes inserted in the middle borrow their
 * neighbour's index with a higher depth. Cursor state is current plus previous. When current is
 * null, previous tells whether the cursor has walked off the end or is outside the list.
 */
package tika.words;

final class NodeCursor3 {

	private TreeNode current;

	private ListLinkHolder list;
	private TreeNode previous;

	NodeCursor3() {
		list = new ListLinkHolder();
	}

	private NodeCursor3(NodeCursor3 other) {
		list = other.list;
		current = other.current;
		previous = other.previous;
	}

	final void reset() {
		previous = null;
		current = null;
	}

	/**
	 * If the current node was removed, this walks forward to the first node still set and resyncs
	 * previous from its back link. It gives null when none remains.
	 */
	final TreeNode currentNonRemoved() {
		if (current == null)
			return null;
		if (current.isUnset()) {
			TreeNode unremoved = current;
			while (unremoved != null && unremoved.isUnset())
				unremoved = unremoved.getNext();
			current = unremoved;
			previous = (current == null) ? null : current.getChild();
		}
		return current;
	}

	final TreeNode peekNext() {
		return (current == null) ? null : current.getNext();
	}

	final boolean moveNext() {
		if (isEmpty())
			return false;

		// With no current and no previous, the cursor restarts at the head. With a remembered
		// previous, it stays past the end and answers false.
		if (current == null) {
			if (previous == null)
				return moveFirst();
			else
				return false;
		}
		previous = current;
		current = current.getNext();
		if (current != null) {
			return true;
		} else
			return false;
	}

	final boolean movePrevious() {
		if (isEmpty())
			return false;

		// previous is refreshed from the back link because inserts or removals may have changed
		// the neighbour since the cursor last moved.
		if (current != null && current.getChild() != previous)
			previous = current.getChild();

		if (previous == null) {
			// Stepping back from the head clears both fields, so the next moveNext starts again at
			// the head.
			if (current == null) {
				return false;
			} else
				reset();
			return false;
		}
		current = previous;
		previous = previous.getChild();
		return true;
	}

	final boolean moveFirst() {
		if (isEmpty())
			return false;
		else {
			current = list.getHead();
			previous = null;
			return true;
		}
	}

	final boolean moveLast() {
		if (isEmpty())
			return false;
		else {
			current = list.getTail();
			previous = current.getChild();
			return true;
		}
	}

	final void moveTo(TreeNode node) {
		if (!moveToNode(node)) {
			throw new IllegalStateException("Object is not in the list.");
		}
	}

	/**
	 * Only nodes that are still set can be entered. The method does not check that the node
	 * belongs to this cursor's list.
	 */
	final boolean moveToNode(TreeNode node) {
		if (node.isUnset()) {
			return false;
		}

		current = node;
		previous = current.getChild();
		return true;
	}

	final boolean isFirst() {
		if (current == null)
			throw new IllegalStateException("There is no current object.");
		if (current == list.getHead())
			return true;
		else
			return false;
	}

	final boolean isLast() {
		if (current == null)
			throw new IllegalStateException("There is no current object.");
		if (current == list.getTail())
			return true;
		else
			return false;
	}

	final boolean isOutside() {
		return (current == null) ? true : false;
	}

	final boolean isEmpty() {
		if (list.getHead() == null)
			return true;
		else
			return false;
	}

	/**
	 * True when there is no current node but a previous one is remembered, as after moveNext walks
	 * past the tail or after addFirstNode.
	 */
	final boolean isBeforeFirst() {
		return (current == null && previous != null) ? true : false;
	}

	final boolean hasMultiple() {
		if (!isEmpty() && list.getHead().getNext() != null)
			return true;
		else
			return false;
	}

	/**
	 * Nodes are ordered by index first, then by depth. Two distinct nodes with equal index and
	 * depth are treated as a broken list.
	 */
	static boolean isBefore(TreeNode first, TreeNode second) {
		if (first == second)
			return false;
		else if (first.getIndex() != second.getIndex()) {
			return (first.getIndex() < second.getIndex()) ? true : false;
		} else if (first.getDepth() != second.getDepth()) {
			return (first.getDepth() < second.getDepth()) ? true : false;
		} else
			throw new IllegalStateException("Linked list is in invalid state.");
	}

	/**
	 * Leaves current untouched and points previous at the new sole node.
	 */
	private void addFirstNode(TreeNode node) {
		node.setIndex(list.nextValue());
		list.setHead(node);
		list.setTail(node);
		previous = node;
	}

	final void insertBefore(TreeNode node) {
		// The node must not already be in a list.
		if (!node.isUnset())
			throw new IllegalStateException("An object already included into list.");
		if (isEmpty())
			addFirstNode(node);
		else {
			if (current == null) {
				throw new IllegalStateException("There is no current object.");
			}
			node.setChild(current.getChild());
			current.setChild(node);
			node.setNext(current);

			// At the head, the new node takes the next node's index minus one. For example, a head
			// at index 5 gives 4.
			if (node.getChild() == null) {
				TreeNode head = list.getHead();
				node.setIndex(node.getNext().getIndex() - 1);
				list.setHead(node);
			} else {
				node.getChild().setNext(node);
				// With a gap, the new node takes predecessor + 1; for example, neighbours 3 and 7
				// give 4. With no gap it reuses the predecessor's index at depth + 1 and renumbers
				// the nodes after it.
				if (node.getNext().getIndex() > node.getChild().getIndex() + 1) {
					node.setIndex(node.getChild().getIndex() + 1);
				} else {
					node.setIndex(node.getChild().getIndex());
					node.setDepth(node.getChild().getDepth() + 1);
					renumberFrom(node);
				}
			}
			previous = current.getChild();
		}
	}

	final boolean insertAfter(TreeNode node) {
		if (!node.isUnset())
			throw new IllegalStateException("An object already included into list.");
		if (current == null) {
			if (!isEmpty())
				throw new IllegalStateException("There is no current object.");
			addFirstNode(node);
		} else {
			TreeNode next = current.getNext();
			current.setNext(node);
			node.setChild(current);
			node.setNext(next);
			// At the tail the new node takes a fresh index from list.nextValue(), so appended
			// nodes keep rising.
			if (next == null) {
				TreeNode tail = list.getTail();
				list.setTail(node);
				node.setIndex(list.nextValue());
			} else {
				next.setChild(node);
				// Follows the same gap rule as insertBefore, using the current node as
				// predecessor. This method always returns true or throws.
				if (next.getIndex() > current.getIndex() + 1) {
					node.setIndex(current.getIndex() + 1);
				} else {
					node.setIndex(current.getIndex());
					node.setDepth(current.getDepth() + 1);
					renumberFrom(node);
				}
			}
		}
		return true;
	}

	final void removeCurrent() {
		if (current == null)
			return;
		// The removed node's neighbours are joined, head and tail are updated when it was at an
		// end, and the cursor moves onto the following node.
		TreeNode before = current.getChild();
		TreeNode next = current.getNext();
		if (before == null) {
			list.setHead(next);
		} else {
			before.setNext(next);
		}
		if (next == null) {
			list.setTail(before);
		} else {
			next.setChild(before);
		}
		current.reset();
		current = next;
		previous = before;
	}

	/**
	 * The copy shares the same ListLinkHolder, so inserts and removals through either cursor
	 * change one list while their positions stay separate.
	 */
	final NodeCursor3 copy() {
		NodeCursor3 copy;
		return copy = new NodeCursor3(this);
	}

	// Raises the depth of following nodes that share the same index and depth.
	private static void renumberFrom(TreeNode node) {
		// Example: after (3,0) come (3,1) and (3,2). A node inserted after (3,0) becomes (3,1),
		// which pushes the old (3,1) to (3,2) and the old (3,2) to (3,3).
		TreeNode renum = node;
		while (renum.getNext() != null) {
			if (renum.getIndex() == renum.getNext().getIndex() && renum.getDepth() == renum.getNext().getDepth()) {
				renum.getNext().setDepth(renum.getNext().getDepth() + 1);
				renum = renum.getNext();
			} else
				break;
		}
	}
}
