/*
 * Keeps an ordered list of custom parts behind index-based access, iteration and a deep copy.
 * Every operation goes straight to one private ArrayList, so list rules hold: a bad index throws
 * IndexOutOfBoundsException.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Iterator;

public class CustomPartCollection implements Iterable<CustomPart>
{

	public int getCount()
	{
		return parts.size();
	}

	public CustomPart get(int index)
	{
		return parts.get(index);
	}

	public void set(int index, CustomPart value)
	{
		parts.set(index, value);
	}

	@Override
	public Iterator<CustomPart> iterator()
	{
		return parts.iterator();
	}

	public void add(CustomPart part)
	{
		// Adding goes through NodeUtils.addItem rather than parts.add, so any checks on the new
		// part are made there.
		NodeUtils.addItem(parts, part);
	}

	public void removeAt(int index)
	{
		parts.remove(index);
	}

	public void clear()
	{
		parts.clear();
	}

	/**
	 * Builds a new collection holding each part's own deepClone, in the same order, so later edits
	 * to one collection's parts leave the other's alone.
	 */
	public CustomPartCollection deepClone()
	{
		CustomPartCollection collection = new CustomPartCollection();

		for (CustomPart item : parts)
			collection.add(item.deepClone());

		return collection;
	}

	private ArrayList<CustomPart> parts = new ArrayList<CustomPart>();

}
