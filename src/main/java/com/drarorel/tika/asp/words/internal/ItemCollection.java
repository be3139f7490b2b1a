/*
 * Lets a caller add and test items in one step: a false from add already signals a duplicate, so
 * contains need not be called first.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A collection items can be added to and looked up in, such as a set of names already used.
 */
public interface ItemCollection<T> extends Iterable<T>
{
    /**
     * Adds the item; returns false when the collection already held it and stays unchanged.
     */
    boolean add(T item);

    boolean contains(T item);
}
