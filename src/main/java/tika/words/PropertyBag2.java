/*
 * An int-keyed property list that holds its own values and falls back to a sibling list and then a
 * style holder's list when reading. setItem, remove, clearAll and getCount touch only its own
 * values. mergeInto reports whether any own value differs from a base list, and copy duplicates
 * the own map and the style holder.
 */
package tika.words;

class PropertyBag2 implements ItemList2, Cloneable
{
	private ChildHolder style;
	private ItemList2 parent;

	// looks in the sibling list first, then in own values, then in the style's list
	@Override
	public final Object getItem(int i)
	{
		Object o = null;
		if (this.parent != null)
		{
			// Uses the sibling's getKey, not its getItem.
			o = this.parent.getKey(i);
		}

		if (o != null || (
				o = this.values.get(i)) != null)
		{

			return o;
		}
		PropertyBag2 self = this;
		if (this.style != null)
		{
			PropertyBag2 self1 = this;

			ItemList2 styleList;
			if ((styleList = this.style.getChildList()) != null)
			{

				return styleList.getItem(i);
			}
		}

		// Reached only when nothing was found and no style list exists, so the result is null.
		return o;
	}


	@Override
	public final void remove(int key)
	{
		this.values.remove(key);
	}

	@Override
	public final void clearAll()
	{
		this.values.clear();
	}

	@Override
	public final Object getKey(int i)
	{
		return this.values.get(i);
	}


	@Override
	public final boolean isSet(int i)
	{
		return this.values.containsKey(i);
	}


	@Override
	public final void setItem(int i, Object o)
	{
		// A null value clears the key instead of storing null.
		if (o != null)
		{
			this.values.set(i, o);

			return;
		}

		if (this.values.containsKey(i))
		{
			remove(i);
		}
	}


	@Override
	public final ItemList2 copy()
	{
		PropertyBag2 copy;
		(copy = (PropertyBag2) memberwiseClone()).values = new tika.words.internal.FloatArrayMap<>(this.values);
		if (this.style != null)
		{
			copy.style = this.style.getNext();
		}

		return copy;
	}


	@Override
	public final boolean mergeInto(int[] ignoredKeys, ItemList2 other)
	{
		PropertyBag2 self = this;
		// No own values and an empty or absent sibling means there is nothing to report.
		if (this.values.getCount() == 0 && (
				this.parent == null || this.parent.getCount() == 0))
		{


			return false;
		}

		// With no base list given and no style list to compare against, any content counts as a
		// difference.
		if (other == null)
		{
			PropertyBag2 self1 = this;
			if (this.style == null)
			{

				return true;
			}
			PropertyBag2 self2 = this;
			if (this.style.getChildList() == null)
			{

				return true;
			}
		}


		ItemList2 baseList1;

		if (other != null)
		{
			baseList1 = other;
		}
		else
		{
			PropertyBag2 self1 = this;

			baseList1 = this.style.getChildList();
		}
		ItemList2 baseList = baseList1;

		tika.words.internal.FloatArrayMap.ValueIterator iterator = this.values.getIterator();
		// Walks own keys only, and each value compared is the effective getItem result, so a
		// sibling value wins. E.g. own {5: a} against base a gives false, against b gives true,
		// and ignoring key 5 gives false.
		while (iterator.moveNext())
		{
			Object o;

			if (!contains(ignoredKeys, iterator.getCurrentKey()) && (
					o = getItem(iterator.getCurrentKey())) != null && !o.equals(baseList.getItem(iterator.getCurrentKey())))
			{




				return true;
			}
		}
		return false;
	}

	private static boolean contains(int[] keys, int key)
	{
		// A null key array ignores nothing.
		if (keys == null)
		{
			return false;
		}
		int[] keys1 = keys;
		int length = keys.length;
		for (int i1 = 0; i1 < length; i1++)
		{
			int current;

			if ((current = keys1[i1]) == key)
			{
				return true;
			}
		}
		return false;
	}


	@Override
	public final ChildHolder getParent()
	{
		return this.style;
	}

	@Override
	public final void setParent(ChildHolder style)
	{
		this.style = style;
	}


	@Override
	public final ItemList2 getSibling()
	{
		return this.parent;
	}

	@Override
	public final void setSibling(ItemList2 parent)
	{
		this.parent = parent;
	}


	@Override
	public final int getCount()
	{
		return this.values.getCount();
	}

	private tika.words.internal.FloatArrayMap<Object> values = new tika.words.internal.FloatArrayMap<>();

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException exception)
		{
			throw new IllegalStateException(exception);
		}
	}
}
