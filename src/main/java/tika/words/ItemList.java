/*
 * A data point backed by a growable list of items, optionally tied to an owning DataSeries.
 * putItem either places an item at an index or appends it, then bumps the owner's version. copy
 * gives the clone its own list, holding the same item references, and detaches it from the owner.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

abstract class ItemList extends DataPoint implements Cloneable
{
	@Override
	final DataPoint copy()
	{
		ItemList ret = (ItemList)memberwiseClone();
		// A fresh list keeps later edits to the copy out of the original.
		ret.items = new ArrayList<Object>();
		for (Object item : items)
		{
			CollectionUtil.addItem(ret.items, item);
		}
		ret.owner = null;
		return ret;
	}
	private ArrayList<Object> items = new ArrayList<Object>();
	final void putItem(Object valueItem, int index)
	{
		if (index >= 0)
		{
			// For example, putItem(x, 3) on an empty list pads it to [null, null, null, x].
			while (items.size() <= index)
			{
				CollectionUtil.addItem(items, (Object)null);
			}
			items.set(index, valueItem);
		}
		else
		{
			CollectionUtil.addItem(items, valueItem);
		}
		if (owner != null)
		{
			owner.incrementVersion();
		}
	}
	private DataSeries owner;
	final void setOwner(DataSeries value)
	{
		owner = value;
	}
	final ArrayList<Object> getItems()
	{
		return items;
	}
	protected ItemList(int anchor, int valueType)
	{
		super(anchor, valueType);
	}
	@Override
	final int getSize()
	{
		ItemList self = this;
		return items.size();
	}
	
	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
