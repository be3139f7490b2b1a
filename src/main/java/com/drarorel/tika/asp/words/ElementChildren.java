/*
 * Holds an element's child nodes in an ArrayList and mirrors each change in the nodes' parent,
 * previous and next links, so a node can walk its siblings without the list. add, insert and
 * remove each update the list and the links together. createElement builds on remove and insert to
 * wrap a run of children in a new element. add and insert overwrite a node's links without
 * touching its old neighbours, so a node moving between lists goes through remove first, as
 * createElement does.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Child list of an element that keeps each child's parent and sibling links in step with the
 * backing list.
 */
final class ElementChildren implements HtmlNodeCollection
{
	private ArrayList<HtmlOutputNode> children = new ArrayList<HtmlOutputNode>();

	ElementChildren(Element parent)
	{
		this.parent = parent;
	}

	private Element parent;

	@Override
	public final void add(HtmlOutputNode node)
	{
		node.setParentElement(parent);
		HtmlOutputNode previous = null;
		// Only the current last child needs relinking; the new node becomes the tail with no next
		// sibling.
		if (children.size() > 0)
		{
			previous = children.get(children.size() - 1);
			previous.setNextNode(node);
		}

		node.setPreviousNode(previous);
		node.setNextNode(null);
		NodeUtils.add(children, node);
	}

	@Override
	public final void insert(int index, HtmlOutputNode node)
	{
		node.setParentElement(parent);
		if (index > 0)
		{
			HtmlOutputNode prev = this.children.get(index - 1);
			prev.setNextNode(node);
			node.setPreviousNode(prev);
		}

		// children.get(index) is the node that will follow, read before the list insert shifts it.
		if (index < this.children.size())
		{
			HtmlOutputNode next = this.children.get(index);
			next.setPreviousNode(node);
			node.setNextNode(next);
		}

		// When index equals the count, no next node exists and the node is appended at the end.
		this.children.add(index, node);
	}

	@Override
	public final void remove(HtmlOutputNode node)
	{
		// Neighbours are joined around the node before its own links are cleared, leaving it free
		// to be added elsewhere.
		if (node.getPreviousNode() != null)
		{
			node.getPreviousNode().setNextNode(node.getNextNode());
		}

		if (node.getNextNode() != null)
		{
			node.getNextNode().setPreviousNode(node.getPreviousNode());
		}

		node.setParentElement(null);
		node.setPreviousNode(null);
		node.setNextNode(null);
		// ArrayList.remove(Object) compares with equals and removes only the first match.
		this.children.remove(node);
	}

	@Override
	public final Element findElement(String name)
	{
		// Returns the first direct child element with that name, or null; text nodes are skipped.
		Element result = null;
		for (HtmlOutputNode child : children)
		{
			if (!(child instanceof Element))
			{
				continue;
			}
			Element element = (Element)child;

			if (MessageFormatter.areEqual(element.getName(), name))
			{
				result = element;
				break;
			}
		}
		return result;
	}

	@Override
	public final Element createElement(String name, int index, int count)
	{
		// The range is copied first because removals shift indices; e.g. index 2, count 3 moves
		// children 2 to 4 into the new element, which then takes position 2.
		HtmlOutputNode[] wrapped = new HtmlOutputNode[count];
		for (int i = 0; i < count; i++)
		{
			// index plus count must stay within the list, or get throws before anything is moved.
			wrapped[i] = children.get(index + i);
		}

		for (int i = 0; i < count; i++)
		{
			remove(wrapped[i]);
		}

		Element parent = new Element(name);
		for (int i = 0; i < count; i++)
		{
			// Adding to the new element's list sets each wrapped node's parent to that element and
			// relinks the run in its original order.
			parent.getChildNodes().add(wrapped[i]);
		}

		// insert places the new element between the neighbours that were joined when the run was
		// removed.
		insert(index, parent);
		return parent;
	}

	@Override
	public final void trim()
	{
		children.trimToSize();
	}

	@Override
	public final int indexOf(HtmlOutputNode node)
	{
		return children.indexOf(node);
	}

	@Override
	public final int getCount()
	{
		return children.size();
	}

	@Override
	public final HtmlOutputNode get(int index)
	{
		return children.get(index);
	}

	@Override
	public final Iterator<HtmlOutputNode> iterator()
	{
		return children.iterator();
	}
}
