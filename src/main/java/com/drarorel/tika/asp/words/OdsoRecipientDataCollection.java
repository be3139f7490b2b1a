package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of OdsoRecipientData elements.
 */

public class OdsoRecipientDataCollection implements Iterable<OdsoRecipientData> {
	/**
	 * Gets the number of elements in the collection.
	 */

	public int getCount() {
		return items.size();
	}

	/**
	 * Gets the element at the specified index.
	 */

	public OdsoRecipientData get(int index) {
		return items.get(index);
	}

	/**
	 * Sets the element at the specified index.
	 * @param index The index of the element to set.
	 * @param value The new element at the specified position.
	 */

	public void set(int index, OdsoRecipientData value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

		items.set(index, value);
	}

	@Override
	public Iterator<OdsoRecipientData> iterator() {
		// This is the ArrayList iterator, so adding or removing items during iteration makes it
		// fail with ConcurrentModificationException.
		return items.iterator();
	}

	public int add(OdsoRecipientData value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(items, value);
		// Returns the count minus one after the add, which is the index of the last element.
		return items.size() - 1;
	}

	/**
	 * Removes all elements from the collection.
	 */

	public void clear() {
		items.clear();
	}

	public void removeAt(int index) {
		// An out-of-range index throws IndexOutOfBoundsException. Later items shift down by one.
		items.remove(index);
	}

	private ArrayList<OdsoRecipientData> items = new ArrayList<OdsoRecipientData>();
}
