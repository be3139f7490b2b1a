/*
 * Stores items in its own ArrayList and iterates them forward or backward per the reverse setting
 * fixed at construction. Items come from one value, a range of another list, or later add calls.
 * Each iterator reads this list live, so the size is rechecked on every step.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

class IterableList<T> implements Iterable<T>
{
	IterableList(T singleItem)
	{
		// A single-item list always iterates forward.
		this(false);
		CollectionUtil.add(items, singleItem);
	}

	IterableList(boolean reverse)
	{
		this.reverse = reverse;
	}

	private IterableList(Iterable<T> items, boolean reverse)
	{
		this(reverse);
		CollectionUtil.addAll(this.items, items);
	}

	IterableList(ArrayList<T> items, int startIndex, int endIndex, boolean reverse)
	{
		this(CollectionUtil.getRange(items, startIndex, endIndex), reverse);
	}

	// #region Properties

	private boolean reverse;

	final boolean getReverse()
	{
		return reverse;
	}

	// #endregion

	final void add(T item)
	{
		CollectionUtil.add(items, item);
	}

	// #region Items

	private ArrayList<T> items = new ArrayList<T>();

	// #endregion

	// #region Iterator

	final class DirectionalIterator implements Iterator<T>
	{
		DirectionalIterator(ArrayList<T> items, boolean reverse)
		{
			this.items = items;
			this.reverse = reverse;
		}

		private int startIndex()
		{
			return reverse ? items.size() - 1 : 0;
		}

		private int endIndex()
		{
			return reverse ? 0 : items.size() - 1;
		}

		// Moves to the next position; next() only returns the item at the current position.
		@Override
		public final boolean hasNext()
		{
			if (items.size() == 0) return false;
			// The first call positions at the start; a 3-item reverse list visits 2, 1, 0, then
			// returns false.
			if (index == -1)
			{
				index = startIndex();
				return true;
			}
			// Stopping at the end index keeps the index in bounds.
			if (index == endIndex()) return false;
			if (reverse) index--;
			else index++;
			return true;
		}

		@Override
		public final T next()
		{
			// Before any hasNext call the index is still -1.
			if (index == -1) throw new IllegalStateException("An enumeration should be started before accessing current value.");
			return items.get(index);
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}

		// #region Fields

		private ArrayList<T> items;
		private boolean reverse;
		/**
		 * Minus one marks an iteration not yet started.
		 */
		private int index = -1;

		// #endregion
	}

	// #endregion

	@Override
	public Iterator<T> iterator()
	{
		return new DirectionalIterator(items, reverse);
	}
}
