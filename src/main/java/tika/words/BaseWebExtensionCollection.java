package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
     Base collection of web extension elements.

 @param <T> The type of elements in the collection.
*/
public abstract class BaseWebExtensionCollection<T> implements Iterable<T>
{

	/**
     Gets the number of elements in the collection.
    *
	 * */
	public int getCount()
	{
		return items.size();
	}

	/**
     Gets the element at the specified index.
    *
	 * @param index The index.
	 * */
	public T get(int index)
	{
		// get, set and remove throw IndexOutOfBoundsException for any index outside 0 to count
		// minus one.
		return items.get(index);
	}

	/**
     Sets the element at the specified index.
    *
	 * @param index The index.
	 * */
	public void set(int index, T value)
	{
		items.set(index, value);
	}

	/**
     Adds an item at the end of the collection.
    *
     @param item
     	The object to add into the collection.
	 * */
	public void add(T item)
	{
		// Null items are refused here with NullPointerException.
		if (item == null)
			throw new NullPointerException("item");
		CollectionUtil.addItem(items, item);
	}

	/**
     Removes all elements from the collection.
    *
	 * */
	public void clear()
	{
		items.clear();
	}

	/**
     Removes the element at the specified index of the collection.
    *
	 * @param index The index.
	 * */
	public void remove(int index)
	{
		items.remove(index);
	}

	@Override
	public Iterator<T> iterator()
	{
		// Iterates the backing list directly. Changing the collection during iteration makes the
		// next step throw ConcurrentModificationException.
		return items.iterator();
	}

	/**
     Items source.
	 * */
	private ArrayList<T> items = new ArrayList<T>();
}
