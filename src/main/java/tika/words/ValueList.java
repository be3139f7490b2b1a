/*
 * Holds evaluation results in order. Its iterator flattens type 7 entries recursively, so their
 * contents appear in place of the entry itself.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class ValueList implements Iterable<ResultValue>
{
	final void add(ResultValue value)
	{
		CollectionUtil.add(items, value);
	}

	@Override
	public Iterator<ResultValue> iterator()
	{
		return new ItemIterator(this);
	}

	final ResultValue get(int index)
	{
		return items.get(index);
	}

	final int getCount()
	{
		return items.size();
	}

	private ArrayList<ResultValue> items = new ArrayList<ResultValue>();

	// Implementation classes.

	static final class ItemIterator implements Iterator
	{
		ItemIterator(ValueList list)
		{
			this.list = list;
		}

		@Override
		public final boolean hasNext()
		{
			if (hasNested())
			{
				if (nested.hasNext())
					return true;

				nested = null;
			}

			// The index starts at -1 and each hasNext call advances it, while next only returns
			// what that call found. Callers must therefore call hasNext once before each next. For
			// example, [a, S(x, y), b] yields a, x, y, b, and an empty S yields nothing.
			for (index++; index != list.getCount(); index++)
			{
				if (currentValue().getType() != 7)
				{
					nested = null;
					return true;
				}

				// Values of type 7 are expanded into the values they hold.
				nested = (ItemIterator)((Section)currentValue()).getRegistry().iterator();

				if (nested.hasNext())
					return true;

				nested = null;
			}

			return false;
		}

		private boolean hasNested()
		{
			return nested != null;
		}

		private ResultValue currentValue()
		{
			// While a nested iterator is active, the current value comes from the deepest level.
			return (hasNested()) ? nested.currentValue() : list.get(index);
		}

		@Override
		public final Object next()
		{
			return currentValue();
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}

		private ValueList list;
		private int index = -1;
		private ItemIterator nested;
	}
}
