package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Indexed methods follow ArrayList, so an out-of-range index throws IndexOutOfBoundsException.
 */
public abstract class BaseWebExtensionCollection<T> implements Iterable<T> {
    /** Returns the number of items in the collection.
     */
    public int getCount() {
        return this.items.size();
    }

    /** Gets an item from the collection at the specified index.
     */
    public T get(int index) {
        return this.items.get(index);
    }

    public void set(int index, T value) {
        this.items.set(index, value);
    }

    /** Adds an item to the collection.
     */
    public void add(T item) {
        // Only add refuses null; set stores whatever it is given.
        if (item == null) {
            throw new NullPointerException("item");
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.items, item);
    }

    /** Removes all items in the collection.
     */
    public void clear() {
        this.items.clear();
    }

    /** Removes the item at the specified index from the collection.
     */
    public void remove(int index) {
        this.items.remove(index);
    }

    /** Supports enumerating the contents of the collection.
     */
    @Override
    public Iterator<T> iterator() {
        // The list's own iterator. Changing the collection while iterating throws
        // ConcurrentModificationException.
        return items.iterator();
    }

    private ArrayList<T> items = new ArrayList<T>();
}
