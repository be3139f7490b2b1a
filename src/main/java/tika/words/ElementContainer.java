/*
 * Makes an element that holds an ordered list of child elements, so element trees can nest.
 * Searches run from the last child backwards and look inside a nested container before testing the
 * container itself. As a result, the deepest and latest active match wins. accept visits the
 * children in order between enterNode and exitNode, and getText joins their texts.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

abstract class ElementContainer extends Element3 implements Iterable<Element3>
{
	@Override
	void accept(ElementVisitor renderer) throws Exception
	{
		renderer.enterNode(this);

		for (Element3 e : children)
			e.accept(renderer);

		renderer.exitNode(this);
	}

	/**
	 * Repeatedly takes the deepest, latest active element and gives it the delimiter. A child
	 * whose action is 1 is removed, and a delimiter action of 2 ends the loop with the child's
	 * result. A true result also ends it. Otherwise the child is closed, type 11 children are also
	 * removed, and the search repeats.
	 */
	@Override
	boolean dispatch(Element3 delimiter)
	{
		Element3 child;

		for (child = findChildByType((byte) 0); child != null; child = findChildByType((byte) 0))
		{
			boolean result = child.dispatch(delimiter);

			if (child.getAction() == 1)
				child.remove();

			if (delimiter.getAction() == 2)
				return result;

			if (result)
				return true;

			child.close();

			if (child.getType() == 11)
				child.remove();
		}

		return false;
	}

	final Element3 addChild(Element3 child)
	{
		CollectionUtil.add(children, child);
		child.setContainer(this);
		return child;
	}

	final void removeChild(Element3 child)
	{
		children.remove(child);
		child.setContainer(null);
	}

	final void closeAll()
	{
		Element3 child;

		// Keeps closing the latest active element until the search finds none.
		for (child = findChildByType((byte) 0); child != null; child = findChildByType((byte) 0))
		{
			child.close();
		}
	}

	final void closeNonMatching(byte... types)
	{
		// Nested containers are processed first, and then any child of a type not listed is
		// closed, including the nested containers themselves.
		for (Element3 e : children)
		{
			ElementContainer container;

			if ((container = CollectionUtil.cast(e, ElementContainer.class)) != null)
			{
				container.closeNonMatching(types);
			}

			if (!e.isOneOfTypes(types))
				e.close();
		}
	}

	final Element3 findLastNode()
	{
		return findChildByType((byte) 0);
	}

	final Element3 findChildByType(final byte type)
	{
		Element3 node;

		for (int i = children.size() - 1; i >= 0; i--)
		{
			ElementContainer container;
			Element3 child;

			if ((container = CollectionUtil.cast(node = children.get(i), ElementContainer.class)) != null && ((child = container.findChildByType(type)) != null))
				return child;

			// Type 0 matches any type. For example, with children [a, C[b]], b is tested first,
			// then C, then a.
			if ((node.getType() == type || type == 0) && node.isActive())
				return node;
		}

		return null;
	}

	final Element3 findChildByKinds(final byte... types)
	{
		Element3 node;

		for (int i = children.size() - 1; i >= 0; i--)
		{
			ElementContainer container;
			Element3 child;

			if ((container = CollectionUtil.cast(node = children.get(i), ElementContainer.class)) != null && ((child = container.findChildByKinds(types)) != null))
				return child;

			if (node.isOneOfTypes(types) && node.isActive())
				return node;
		}

		return null;
	}

	@Override
	public Iterator<Element3> iterator()
	{
		return children.iterator();
	}

	final Element3 getChild(int index)
	{
		return children.get(index);
	}

	final Element3 getLast()
	{
		// Returns null when there are no children.
		return (children.size() > 0) ? children.get(children.size() - 1)
				: null;
	}

	final boolean isEmpty()
	{
		return (children.size() == 0);
	}

	@Override
	String getText()
	{
		StringBuilder builder = new StringBuilder();

		for (Element3 child : children)
			CollectionUtil.append(builder, child.getText());

		return builder.toString();
	}

	final int getCount()
	{
		return children.size();
	}

	
	private ArrayList<Element3> children = new ArrayList<Element3>();
}
