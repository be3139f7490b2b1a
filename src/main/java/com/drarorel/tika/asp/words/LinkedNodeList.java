/*
 * Doubly linked list of layout nodes that tracks both ends: head is the end reached by following
 * next links and tail the end reached through prev links, so onChanged and childrenBetween walk in
 * opposite directions. An insert without neighbours lands after the head and becomes the new head,
 * and a removal that empties the list removes the list node itself.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

abstract class LinkedNodeList extends LayoutTreeNode {
	@Override
	void onInserted(LayoutTreeNode next, LayoutTreeNode prev, LayoutTreeNode element)
			throws Exception {
		element.getOwner();
		if (next != null)
			next.getOwner();
		if (prev != null)
			prev.getOwner();
		// Without neighbours given, insert relative to the head.
		if (prev == null && next == null)
		{
			if (null != head)
				prev = head;
		}

		if (prev != null) {
			element.setNext(prev.getNext());
			element.setPrev(prev);
		} else if (next != null) {
			element.setNext(next);
			element.setPrev(next.getPrev());
		} else
			this.isListEmpty();

		if (null != element.getPrev())
			element.getPrev().setNext(element);

		if (null != element.getNext())
			element.getNext().setPrev(element);

		if (null != head) {
			if (head.getNext() == element)
				head = element;
		} else
			head = element;

		if (null != tail) {
			if (tail.getPrev() == element)
				tail = element;
		} else
			tail = element;

		element.setOwner(this);
	}

	@Override
	void onRemoved(LayoutTreeNode element) throws Exception {
		// Ends step inward before the links are cut: a removed head yields its prev, a removed
		// tail its next.
		if (head == element)
			head = head.getPrev();
		if (tail == element)
			tail = tail.getNext();

		if (null != element.getNext())
			element.getNext().setPrev(element.getPrev());
		if (null != element.getPrev())
			element.getPrev().setNext(element.getNext());

		element.setNext(null);
		element.setPrev(null);
		element.setOwner(null);

		if (null == head)
			this.remove();
	}

	@Override
	final ArrayList<LayoutTreeNode> childrenBetween(
			LayoutTreeNode startNode, final LayoutTreeNode endNode) {
		if (startNode == null)
			startNode = head;
		
		startNode.getOwner();
		
		final ArrayList<LayoutTreeNode> nodes = new ArrayList<LayoutTreeNode>();
		
		// Walks prev links from startNode, the head by default, to the tail end.
		for (LayoutTreeNode child = startNode; child != null; child = child.getPrev()) {
			NodeUtils.addNode(nodes, child);
		}

		return (nodes);
		
	}

	@Override
	void insertChild(LayoutTreeNode prev) throws Exception {

		this.getOwner();
		prev.getOwner();
		// Inserts a copy of this node into the owner list just before this node.
		this.getOwner().onInserted(this, null, this.copy());

		if (prev.getPrev() == null) {
			return;
		}

		final ArrayList<LayoutTreeNode> children = childrenBetween(prev.getPrev(), null);

		for ( int i = children.size() - 1; i >= 0; i-- ) {
			children.get( i ).attachTo( ( LinkedNodeList ) null );
		}
	}

	@Override
	final void update() throws Exception {

		this.getOwner();
		if (null == this.getPrev())
			return;

		// Takes the previous node's frame properties, then attaches each of that node's children
		// in its list order.
		this.setFrameProps(this.getPrev().getFrameProps());

		final LayoutTreeNode element = this.getPrev();
		final ArrayList<LayoutTreeNode> children = element.childrenBetween(null, null);

		for (int i = 0; i < children.size(); i++)
			children.get(i).attachAfter((LinkedNodeList) null);
	}

	@Override
	void onChanged() throws Exception {
		// Every node updates its children, from tail to head, before any node reattaches them.
		LayoutTreeNode child = this.tail;

		while (child != null) {
			child.updateChildren();
			child = child.getNext();
		}

		child = this.tail;

		while (child != null) {
			child.reattachChildren();
			child = child.getNext();
		}
	}

	final LayoutTreeNode getHead() {

		return (head);
	}

	final LayoutTreeNode getTail() {

		return (tail);
	}

	final boolean isListEmpty() {

		return (null == head);
	}

	final ElementNode getHeadElement() {

		// A non-null head must be a layout node (a line, row or column, which resolveNode reads).
		if (head != null)
			NodeUtils.requireType(head, LayoutTreeNode.class);

		return (ElementNode.resolveNode(head, true));
	}
	
	private LayoutTreeNode head;
	private LayoutTreeNode tail;

}
