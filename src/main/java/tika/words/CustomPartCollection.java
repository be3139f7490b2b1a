package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomPartCollection implements Iterable<CustomPart>
{

	public int getCount()
	{
		return mParts.size();
	}

	public CustomPart get(int index)
	{
		// An index out of range throws IndexOutOfBoundsException.
		return mParts.get(index);
	}

	public void set(int index, CustomPart value)
	{
		mParts.set(index, value);
	}

	@Override
	public Iterator<CustomPart> iterator()
	{
		return mParts.iterator();
	}

	public void add(CustomPart part)
	{
		CollectionUtil.addToList(mParts, part);
	}

	public void removeAt(int index)
	{
		mParts.remove(index);
	}

	public void clear()
	{
		mParts.clear();
	}

	public CustomPartCollection deepClone()
	{
		// The new list holds clones in the same order. Each clone still shares its data array with
		// the original.
		CustomPartCollection collection = new CustomPartCollection();

		for (CustomPart item : mParts)
			collection.add(item.deepClone());

		return collection;
	}

	private ArrayList<CustomPart> mParts = new ArrayList<CustomPart>();

}
