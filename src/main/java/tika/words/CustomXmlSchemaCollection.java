/*
 * Keeps an ordered list of schema strings that accepts no nulls through add. Lookup and removal
 * work by value or by index.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomXmlSchemaCollection implements Iterable<String>
{
	CustomXmlSchemaCollection() {}

	public int getCount()
	{
		return mItems.size();
	}

	public String get(int index)
	{
		return mItems.get(index);
	}

	public void set(int index, String value)
	{
		mItems.set(index, value);
	}

	@Override
	public Iterator<String> iterator()
	{
		return mItems.iterator();
	}

	private ArrayList<String> mItems = new ArrayList<String>();

	public void add(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");

		CollectionUtil.addToList(mItems, value);
	}

	/**
	 * Returns -1 when the value is absent; matching uses String.equals.
	 */
	public int indexOf(String value)
	{
		return mItems.indexOf(value);
	}

	public void remove(String name)
	{
		// A String argument picks ArrayList.remove(Object), so this removes the first equal entry,
		// not an index, and does nothing if there is none.
		mItems.remove(name);
	}

	public void removeAt(int index)
	{
		mItems.remove(index);
	}

	public void clear()
	{
		mItems.clear();
	}

	public CustomXmlSchemaCollection deepClone()
	{
		CustomXmlSchemaCollection collection = new CustomXmlSchemaCollection();

		for (String item : this)
			collection.add(item);

		return collection;
	}
}
