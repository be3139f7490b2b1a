package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Child list for void elements: reads behave as empty, while every mutation or indexed access
 * throws IllegalStateException.
 */
final class EmptyNodeList implements HtmlNodeCollection
{
	@Override
	public final void add(Node2 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void insert(int index, Node2 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void remove(Node2 node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final Element findElement(String name)
	{
		return null;
	}

	@Override
	public final Element createElement(String name, int index, int count)
	{
		throw new IllegalStateException();
	}

	/**
	 * Nothing to trim, so this does nothing instead of throwing.
	 */
	@Override
	public final void trim()
	{
	}

	@Override
	public final int indexOf(Node2 node)
	{
		return -1;
	}

	@Override
	public final int getCount()
	{
		return 0;
	}

	@Override
	public final Node2 get(int index)
	{
		throw new IllegalStateException();
	}

	//Void elements can`t have content.
	@Override
	public final Iterator<Node2> iterator()
	{
		return new ArrayList<Node2>().iterator();
	}
}
