/*
 * An ordered list of an element's child nodes that keeps each node's parent, previous and next
 * links in step with list order. Every change raises a revision counter. When text would end up
 * next to text, the neighbour is detached and a new EscapedText holding the joined text is added
 * in its place, so the EscapedText passed in is not itself linked.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A subset of the LinkedList functionality.
 * Also maintains parents of nodes.
 */
final class NodeChain2 implements Iterable<Node4>
{
	NodeChain2(Element4 parent)
	{
		this.nodes = new ArrayList<Node4>();
		this.parent = parent;
	}

	/**
	 * When merging, the chain's last node and the argument are both left unlinked, and the
	 * recursive call adds the joined node, so revision rises more than once for one append.
	 */
	final void append(Node4 child)
	{
		// merge subsequent text nodes
		if (child instanceof EscapedText && nodes.size() > 0 && nodes.get(nodes.size() - 1) instanceof EscapedText)
		{
			EscapedText prevText = (EscapedText)nodes.get(nodes.size() - 1);
			String text = prevText.getText() + ((EscapedText)child).getText();
			detach(prevText);
			append(new EscapedText(text));
		}
		else
		{
			child.setParent(this.parent);
			Node4 prevChild = null;
			if (this.nodes.size() > 0)
			{
				prevChild = nodes.get(nodes.size() - 1);
				prevChild.setNext(child);
			}
			child.setPrevious(prevChild);
			child.setNext(null);
			tika.words.internal.CollectionUtil.addItem(nodes, child);
		}
		revision++;
	}

	/**
	 * Moves every node of the other chain to this one through append, so text merging also applies
	 * at the join, then empties the other chain.
	 */
	final void appendAll(NodeChain2 nodes)
	{
		tika.words.internal.CollectionUtil.ensureCapacity(this.nodes, this.nodes.size() + nodes.nodes.size());
		for (Node4 child : nodes)
		{
			append(child);
		}
		nodes.clearNodes();
	}

	/**
	 * The new node goes before the node currently at index, after merging with a text neighbour on
	 * the left first or else on the right.
	 */
	final void insert(int index, Node4 child)
	{
		int existingIndex = nodes.indexOf(child);
		int count = nodes.size();

		// merge subsequent text nodes
		if (child instanceof EscapedText && index > 0 && nodes.get(index - 1) instanceof EscapedText)
		{
			EscapedText prevText = (EscapedText)nodes.get(index - 1);
			detach(prevText);
			String text = prevText.getText() + ((EscapedText)child).getText();
			insert(index - 1, new EscapedText(text));
		}
		else if (child instanceof EscapedText && nodes.get(index) instanceof EscapedText)
		{
			EscapedText nextText = (EscapedText)nodes.get(index);
			detach(nextText);
			String text = ((EscapedText)child).getText() + nextText.getText();
			// Detaching the right neighbour shortens the list by one: with nodes [A, T], inserting
			// text at 1 leaves [A], index equals size, and the joined text is appended.
			if (index < nodes.size())
				insert(index, new EscapedText(text));
			else
				append(new EscapedText(text));
		}
		else
		{
			child.setParent(this.parent);
			Node4 prevChild = null;
			if (index > 0)
			{
				prevChild = nodes.get(index - 1);
				prevChild.setNext(child);
			}
			child.setPrevious(prevChild);
			child.setNext(nodes.get(index));
			child.getNext().setPrevious(child);
			nodes.add(index, child);
		}
		revision++;
	}

	/**
	 * The neighbours are linked to each other before the node's own links are cleared; list
	 * removal is by equality and drops the first match.
	 */
	final void detach(Node4 child)
	{
		int index = nodes.indexOf(child);
		// mark node as child of no parent
		child.setParent(null);
		// link previous node to next node
		if (child.getPrevious() != null)
			child.getPrevious().setNext(child.getNext());
		// link next node to previous node
		if (child.getNext() != null)
			child.getNext().setPrevious(child.getPrevious());
		// mark node as neither previous nor next
		child.setPrevious(null);
		child.setNext(null);
		// remove node
		nodes.remove(child);
		revision++;
	}

	private void clearNodes()
	{
		nodes.clear();
		revision++;
	}

	final int indexOf(Node4 child)
	{
		return nodes.indexOf(child);
	}

	@Override
	public final Iterator<Node4> iterator()
	{
		return nodes.iterator();
	}

	final int getCount()
	{
		return nodes.size();
	}

	final long getRevision()
	{
		return revision;
	}

	final Node4 getNode(int index)
	{
		return nodes.get(index);
	}

	private ArrayList<Node4> nodes;
	private Element4 parent;
	/**
	 * Starts at 1 and is raised by every mutation, so a changed value means the chain was
	 * modified.
	 */
	private long revision = 1;
}
