package com.drarorel.tika.asp.words;

class ObjectList<T> extends RangeList
{
	ObjectList(int initialCapacity)
	{
		super(initialCapacity);
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public final T get2(int index)
	{
		return (T)super.get2(index);
	}
	
	/**
	 * Same unchecked cast as get2; a wrong element type fails at the caller.
	 */
	final T get(int index)
	{
		return (T)super.get2(index);
	}

	/**
	 * The index of the range that holds the character position cp: the last range starting at or
	 * before cp, provided cp lies before that range's end. -1 when no range holds cp.
	 */
	final int findIndex(int cp)
	{
		int lo = 0;
		int hi = getCount() - 1;
		int result = -1;
		// The positions are sorted, so a binary search finds the last start at or before cp.
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			if (getPositionAt(mid) <= cp)
			{
				result = mid;
				lo = mid + 1;
			}
			else
			{
				hi = mid - 1;
			}
		}
		if (result < 0)
			return -1;
		if (result + 1 < getPositionCount() && cp >= getPositionAt(result + 1))
			return -1;
		return result;
	}
}
