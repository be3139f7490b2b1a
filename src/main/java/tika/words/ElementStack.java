/*
 * A stack of Element4 values kept in one private ArrayList whose end is the top: add pushes, last
 * and removeLast read and pop the top, and truncate cuts the list back to a given depth, while the
 * other methods give indexed access to the same list.
 */
package tika.words;

import java.util.ArrayList;

final class ElementStack
{

	final void add(Element4 element)
	{
		tika.words.internal.CollectionUtil.addItem(items, element);
	}

	/**
	 * Reads the top element; on an empty stack the index becomes -1 and ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	final Element4 last()
	{
		items.size();
		return items.get(items.size() - 1);
	}


	final void removeLast()
	{
		items.size();
		items.remove(items.size() - 1);
	}

	// Removes all items from index on.
	final void truncate(int index)
	{
		items.size();
		ArrayList list = items;
		tika.words.internal.CollectionUtil.removeRange(list, index, list.size() - index);
	}

	final void remove(Element4 element)
	{
			items.remove(element);
	}

	final void insert(int index, Element4 element)
	{
		items.size();
		items.add(index, element);
	}

	final void clear()
	{
			items.clear();
	}

	final boolean isEmpty()
	{
		if (items.size() == 0)
			return true;
		else
			return false;
	}

	final int indexOf(Element4 element)
	{
			return items.indexOf(element);
	}

	final boolean contains(Element4 element)
	{
			return items.contains(element);
	}

	final int getCount()
	{
			return items.size();
	}

	final Element4 get(int index)
	{
			return items.get(index);
	}

		final void set(int index, Element4 element)
		{
			items.set(index, element);
		}

	private ArrayList<Element4> items = new ArrayList<Element4>();
}
