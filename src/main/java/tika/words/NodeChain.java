/*
 * Manages a doubly linked chain of LayoutNode3 nodes, tracking the head and tail while each node
 * holds its own next and previous links. insertBetween places a node next to a given neighbour, or
 * after the head when no neighbour is given, and makes this chain its owner. removeNode unlinks a
 * node and clears its owner, and the chain removes itself once the head is gone. splitAt and
 * joinPrevious move nodes across chain boundaries, and updateLayout visits every node in two
 * passes.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

abstract class NodeChain extends LayoutNode3
{
	@Override
	void insertBetween(LayoutNode3 next, LayoutNode3 prev, LayoutNode3 node) throws Exception
	{
		node.checkOwner();

		if (next != null)
			next.checkOwner();

		if (prev != null)
			prev.checkOwner();

		// With no neighbour given, a non-empty chain gets the new node right after the head.
		if ((prev == null) && (next == null) && (null != head))
			prev = head;

		if (prev != null)
		{
			node.setNextNode(prev.getNextNode());
			node.setPrevNode(prev);
		}
		else if (next != null)
		{
			node.setNextNode(next);
			node.setPrevNode(next.getPrevNode());
		}
		else
			isEmptyList();

		if (null != node.getPrevNode())
			node.getPrevNode().setNextNode(node);

		if (null != node.getNextNode())
			node.getNextNode().setPrevNode(node);

		// An end moves when the chain was empty or when the node was placed beside that end.
		if (null == head || head.getNextNode() == node)
			head = node;

		if (null == tail || tail.getPrevNode() == node)
			tail = node;

		node.setOwner(this);
	}

	@Override
	void removeNode(LayoutNode3 node) throws Exception
	{
		if (head == node)
			head = head.getPrevNode();

		if (tail == node)
			tail = tail.getNextNode();

		if (null != node.getNextNode())
			node.getNextNode().setPrevNode(node.getPrevNode());

		if (null != node.getPrevNode())
			node.getPrevNode().setNextNode(node.getNextNode());

		node.setNextNode(null);
		node.setPrevNode(null);
		node.setOwner(null);

		// Once the head is gone, the chain removes itself from its owner.
		if (null == head)
			remove();
	}

	@Override
	final ArrayList<LayoutNode3> collectNodes(LayoutNode3 from, LayoutNode3 to)
	{
		if (from == null)
			from = head;

		from.checkOwner();

		ArrayList<LayoutNode3> vec = new ArrayList<LayoutNode3>();

		// The walk follows getPrevNode until null, and a null `from` starts at the head.
		for (; from != null; from = from.getPrevNode())
			CollectionUtil.add(vec,from);

		return vec;
	}

	@Override
	void splitAt(LayoutNode3 position) throws Exception
	{
		LayoutNode3 n;
		int i;

		checkOwner();
		position.checkOwner();
		// With next set to this and no prev, the copy is linked just before this chain in its
		// owner. Afterwards, the nodes collected from position's previous node have their chain
		// reset to null.
		checkOwner().insertBetween(this, null, copy());

		if (position.getPrevNode() == null)
			return;

		n = position.getPrevNode();
		ArrayList<LayoutNode3> vec = collectNodes(n, null);

		for (i = vec.size() - 1; i >= 0; i--)
			((LayoutNode3)(vec.get(i))).setChain(null);
	}

	@Override
	final void joinPrevious() throws Exception
	{
		LayoutNode3 n;
		int i;

		checkOwner();

		if (null == getPrevNode())
			return;

		setOwner(getPrevNode().getOwner2());
		getPrevNode();
		n = getPrevNode();
		ArrayList<LayoutNode3> vec = n.collectNodes(null, null);

		for (i = 0; i < vec.size(); i++)
			((LayoutNode3)(vec.get(i))).setPrevChain(null);
	}

	@Override
	void updateLayout() throws Exception
	{
		// Every node finishes updateChildren before any node runs relayoutChildren.
		for (LayoutNode3 h = tail; h != null; h = h.getNextNode())
			h.updateChildren();

		for (LayoutNode3 h = tail; h != null; h = h.getNextNode())
			h.relayoutChildren();
	}

	final LayoutNode3 getHead()
	{
		return head;
	}

	final LayoutNode3 getTail()
	{
		return tail;
	}

	final boolean isEmptyList()
	{
		return null == head;
	}

	final LayoutNode2 buildView()
	{
		if (head != null)
		{
			CollectionUtil.cast(head, TableCellNode.class);
		}
		
		// A null head is passed straight to resolveNode.
		return LayoutNode2.resolveNode(head, true);
	}

	private LayoutNode3 head, tail;
}
