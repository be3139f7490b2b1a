/*
 * Wraps an ArrayList whose end is the top of the stack, so push and pop work at the end of the
 * list and shift nothing. The iterator walks the indexes downwards from the last element, reading
 * the list directly as it goes.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A last-in first-out stack of objects. Iteration runs from the top (the last pushed) down to the
 * bottom; peek and pop on an empty stack throw {@link IllegalStateException}.
 */
public class ObjectStack<T> implements Iterable<T> {
    private final ArrayList<T> items;

    public ObjectStack() {
        this.items = new ArrayList<T>();
    }

    public ObjectStack(int capacity) {
        // The capacity only presizes the list; the stack still starts empty.
        this.items = new ArrayList<T>(capacity);
    }

    /** Puts {@code item} on top. */
    public void push(T item) {
        items.add(item);
    }

    /** Removes and returns the top item. */
    public T pop() {
        checkNotEmpty();
        // Removing the last index takes constant time and shifts no elements.
        return items.remove(items.size() - 1);
    }

    /** The top item, left on the stack. */
    public T peek() {
        checkNotEmpty();
        return items.get(items.size() - 1);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(Object item) {
        // Matching uses equals on the items, and a null item can be looked for.
        return items.contains(item);
    }

    private void checkNotEmpty() {
        if (items.isEmpty()) {
            throw new IllegalStateException("Stack empty.");
        }
    }

    /** Iterates from the top of the stack to the bottom. */
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            // The iterator starts at the top; an index of -1 means it is done, so an empty stack
            // yields nothing.
            private int index = items.size() - 1;

            @Override
            public boolean hasNext() {
                return index >= 0;
            }

            @Override
            public T next() {
                if (index < 0) {
                    throw new NoSuchElementException();
                }
                return items.get(index--);
            }
        };
    }
}
