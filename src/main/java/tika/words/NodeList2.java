/*
 * Holds an ordered list of CellInfo entries alongside a property lookup, a name, a row style and
 * an id counter that starts at one. Entries are appended with add and then read or replaced by
 * position.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class NodeList2
{
	NodeList2()
	{
		this.lookup = new PropertyCollection(); 
		this.nextId = 1;
	}

	final void add(CellInfo cell)
	{
		CollectionUtil.add(nodes, cell);
	}

	/**
	 * Follows ArrayList bounds: valid positions run from 0 to getCount() - 1, and any other
	 * position throws.
	 */
	public final CellInfo get(int index)
	{
		return nodes.get(index);
	}
	
	public final void set(int index, CellInfo cell)
	{
		nodes.set(index, cell);
	}

	final PropertyCollection getItems()
	{
		return this.lookup;
	}

	final int getNextId()
	{
		return this.nextId;
	}

	final void setNextId(int nextId)
	{
		this.nextId = nextId;
	}

	final String getName()
	{
		return this.name;
	}

	final void setName(String name)
	{
		this.name = name;
	}

	final RowProperties2 getStyle()
	{
		return this.style;
	}

	final void setStyle(RowProperties2 style)
	{
		this.style = style;
	}

	final int getCount()
	{
		return this.nodes.size();
	}

	
	private PropertyCollection lookup;
	 
	private int nextId;
	
	private String name;

	
	private RowProperties2 style;

	
	private ArrayList<CellInfo> nodes = new ArrayList<CellInfo>();
}
