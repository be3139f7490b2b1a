/*
 * Acts as the child list of a node that cannot hold children. add, insert, remove, createElement
 * and get(index) each throw IllegalStateException. Every query answers as an empty list:
 * findElement gives null, indexOf gives -1 and getCount gives 0. trim does nothing, and iteration
 * yields no nodes.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class EmptyNodeList implements HtmlNodeCollection
{
	@Override
	public final void add(HtmlOutputNode node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void insert(int index, HtmlOutputNode node)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void remove(HtmlOutputNode node)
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

	@Override
	public final void trim()
	{
	}

	@Override
	public final int indexOf(HtmlOutputNode node)
	{
		return -1;
	}

	@Override
	public final int getCount()
	{
		return 0;
	}

	@Override
	public final HtmlOutputNode get(int index)
	{
		throw new IllegalStateException();
	}

	//Void elements can`t have content.
	@Override
	public final Iterator<HtmlOutputNode> iterator()
	{
		return new ArrayList<HtmlOutputNode>().iterator();
	}
}
