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
}
