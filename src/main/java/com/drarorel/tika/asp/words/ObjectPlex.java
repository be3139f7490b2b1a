/*
 * Keeps two parallel lists, positions and items, in order of character position. insert places an
 * item after every existing item whose position is not greater than its own, and add appends a
 * bare position past the items. positions can therefore hold one more entry than items. add should
 * come last, because a later insert counts from items.size() and lands before that terminating
 * position.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Items kept in order of their character positions, as a plex of the binary format lists them
 * (for example the starts and ends of editable ranges). An item is inserted at its position, after
 * the items at the same or a lower position; a position may also be added alone, such as the
 * terminating position, which has no item.
 */
final class ObjectPlex<T>
{
    ObjectPlex(int initialCapacity)
    {
        positions = new ArrayList<Integer>(initialCapacity);
        items = new ArrayList<T>(initialCapacity);
    }

    /**
     * Inserts the item at its position and returns its index.
     */
    final int insert(int position, T item)
    {
        int index = items.size();
        // Scanning back from the end stops at the first position not greater than the new one, so
        // equal positions keep their insertion order; with positions 5 and 9, a new 7 gets index
        // 1.
        while (index > 0 && positions.get(index - 1) > position)
            index--;
        positions.add(index, position);
        items.add(index, item);
        return index;
    }

    /**
     * Adds a position with no item after all others, such as the terminating position.
     */
    final void add(int position)
    {
        positions.add(position);
    }

    /** The number of items. */
    final int size()
    {
        return items.size();
    }

    /** The position of the item at index. */
    final int positionOf(int index)
    {
        return positions.get(index);
    }

    /** The item at index. */
    final T getItem(int index)
    {
        return items.get(index);
    }

    private final ArrayList<Integer> positions;
    private final ArrayList<T> items;
}
