package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Child list of an element that keeps each child's parent and sibling links in step with the
 * backing list.
 */
final class NodeList3 implements NodeCollection2
{
	private ArrayList<Node3> children = new ArrayList<Node3>();

	NodeList3(ElementNode5 parent)
	{
		this.parent = parent;
	}

	private ElementNode5 parent;

	@Override
	public final void add(Node3 node)
	{
		if (node.getParent() != null || node.getPreviousSibling() != null || node.getNextSibling() != null)
		{
		}

		node.setParent(parent);
		Node3 previous = null;
		// Only the current last child needs relinking; the new node becomes the tail with no next
		// sibling.
		if (children.size() > 0)
		{
			previous = children.get(children.size() - 1);
			previous.setNextSibling(node);
		}

		node.setPreviousSibling(previous);
		node.setNextSibling(null);
		CollectionUtil.add(children, node);
	}

	@Override
	public final void insert(int index, Node3 node)
	{
		if (index < 0 || index > children.size())
		{
		}

		if (node.getParent() != null || node.getPreviousSibling() != null || node.getNextSibling() != null)
		{
		}

		node.setParent(parent);
		if (index > 0)
		{
			Node3 prev = this.children.get(index - 1);
			prev.setNextSibling(node);
			node.setPreviousSibling(prev);
		}

		// children.get(index) is the node that will follow, read before the list insert shifts it.
		if (index < this.children.size())
		{
			Node3 next = this.children.get(index);
			next.setPreviousSibling(node);
			node.setNextSibling(next);
		}

		this.children.add(index, node);
	}

	@Override
	public final void remove(Node3 node)
	{
		final int index = this.children.indexOf(node);
		if (index < 0)
		{
		}

		// Neighbours are joined around the node before its own links are cleared, leaving it free
		// to be added elsewhere.
		if (node.getPreviousSibling() != null)
		{
			node.getPreviousSibling().setNextSibling(node.getNextSibling());
		}

		if (node.getNextSibling() != null)
		{
			node.getNextSibling().setPreviousSibling(node.getPreviousSibling());
		}

		node.setParent(null);
		node.setPreviousSibling(null);
		node.setNextSibling(null);
		this.children.remove(node);
	}

	@Override
	public final ElementNode5 findByName(String name)
	{
		// Returns the first direct child element with that name, or null; text nodes are skipped.
		ElementNode5 result = null;
		for (Node3 child : children)
		{
			if (!(child instanceof ElementNode5))
			{
				continue;
			}
			ElementNode5 element = child instanceof ElementNode5 ? (ElementNode5)child : null;

			if (MessageFormatter.isEqual(element.getName(), name))
			{
				result = element;
				break;
			}
		}
		return result;
	}

	@Override
	public final ElementNode5 wrapChildren(String name, int index, int count)
	{
		if (!StringUtil.isNotEmpty(name))
		{
		}

		if (index < 0 || index > children.size())
		{
		}

		if (index < 0 || index + count > children.size())
		{
		}

		// The range is copied first because removals shift indices; e.g. index 2, count 3 moves
		// children 2 to 4 into the new element, which then takes position 2.
		Node3[] wrapped = new Node3[count];
		CollectionUtil.copyRange(children, index, wrapped, 0, count);

		for (int i = 0; i < count; i++)
		{
			remove(wrapped[i]);
		}

		ElementNode5 parent = new ElementNode5(name);
		for (int i = 0; i < count; i++)
		{
			parent.getChildNodes().add(wrapped[i]);
		}

		insert(index, parent);
		return parent;
	}

	@Override
	public final void trimToSize()
	{
		children.trimToSize();
	}

	@Override
	public final int indexOf(Node3 node)
	{
		return children.indexOf(node);
	}

	@Override
	public final int getCount()
	{
		return children.size();
	}

	@Override
	public final Node3 getChild(int index)
	{
		return children.get(index);
	}

	@Override
	public final Iterator<Node3> iterator()
	{
		return children.iterator();
	}
}
