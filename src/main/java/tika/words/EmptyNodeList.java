package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Child list for void elements: reads behave as empty, while every mutation or indexed access
 * throws IllegalStateException.
 */
final class EmptyNodeList implements NodeCollection2
{
	@Override
	public final void add(Node3 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void insert(int index, Node3 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void remove(Node3 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final ElementNode5 findByName(String name)
	{
		return null;
	}

	@Override
	public final ElementNode5 wrapChildren(String name, int index, int count)
	{
		throw new IllegalStateException();
	}

	/**
	 * Nothing to trim, so this does nothing instead of throwing.
	 */
	@Override
	public final void trimToSize()
	{
	}

	@Override
	public final int indexOf(Node3 node)
	{
		return -1;
	}

	@Override
	public final int getCount()
	{
		return 0;
	}

	@Override
	public final Node3 getChild(int index)
	{
		throw new IllegalStateException();
	}

	//Void elements can`t have content.
	@Override
	public final Iterator<Node3> iterator()
	{
		return new ArrayList<Node3>().iterator();
	}
}
