package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;

/**
 * Wrapper for a collection of objects that maintains the notion of the current
 * index.
 */
final class ElementList<T> implements Cloneable {
	/**
	 * Inserts specified item before the current item; the current item stays
	 * current. Into an empty list the item is simply added.
	 */
	public final void insertAfterCurrent(T item) {
		// On an empty list currentIndex is -1, which equals size - 1, so insertAfterIndex appends
		// and the index stays -1.
		if (items.size() == 0) {
			insertAfterIndex(item);
			return;
		}
		checkCurrent();
		items.add(currentIndex, item);
		// The current item moved up one slot, so the index follows it.
		currentIndex++;
	}

	/**
	 * Inserts specified item after the current index.
	 */
	final void insertAfterIndex(T item) {
		// When the current item is the last one, inserting after it is an append.
		if (currentIndex == items.size() - 1)
			CollectionUtil.addItem(items, item);
		else
			items.add(currentIndex + 1, item);
	}

	/**
	 * Removes the current element.
	 */
	final void removeCurrent() {
		checkCurrent();
		T item = items.get(currentIndex);
		items.remove(item);
		// Removing the last item steps the index back, and on a list that is now empty it becomes
		// -1.
		if (currentIndex > items.size() - 1)
			currentIndex--;
	}

	/**
	 * Gets the index of the current object.
	 */
	final int getIndex() {
		return currentIndex;
	}

	/**
	 * Gets the number of items in this collection.
	 */
	final int getCount() {
		return items.size();
	}

	/**
	 * Gets the item at specified index.
	 */
	final T get(int index) {
		return items.get(index);
	}

	/**
	 * Sets current index to the index of the specified item. Returns true on
	 * success.
	 */
	final boolean moveTo(T item) {
		int ix = items.indexOf(item);
		// An item that is not found leaves the current index unchanged.
		if (ix == -1)
			return false;
		currentIndex = ix;
		return true;
	}

	/**
	 * Checks that the current object is still valid or throws exception.
	 */
	private void checkCurrent() {
		if (currentIndex < 0 || currentIndex >= items.size())
			throw new IllegalStateException("There is no current object.");
	}

	/** Storage of the objects. */
	private ArrayList<T> items = new ArrayList<T>();
	/** The index of the current object. */
	private int currentIndex = -1;
}
