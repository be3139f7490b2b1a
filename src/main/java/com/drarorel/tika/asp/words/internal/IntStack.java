/*
 * Keeps ints in a growable array, with count marking how many slots hold live values; slots at
 * count and above are spare. push grows the array when it is full. pop and peek work from the top,
 * while get and removeAt address values from the bottom. All of them check against count, not
 * against the array length.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * A last-in first-out stack of ints. Indexes count from the bottom of the stack, so index 0 is the
 * value pushed first.
 */
public class IntStack
{
    /**
     * The first array size for a stack created empty; each later growth doubles it, giving 4, 8,
     * 16 and so on.
     */
    private static final int DEFAULT_CAPACITY = 4;

    private int[] items;
    private int count;

    public IntStack()
    {
        this.items = new int[0];
    }

    public IntStack(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity");
        }
        this.items = new int[capacity];
    }

    public void push(int value)
    {
        if (this.count == this.items.length)
        {
            // A full array is replaced by a copy twice as long, or by one of DEFAULT_CAPACITY when
            // its length is zero, so new IntStack(0) pushing five values grows 0, 4, 8.
            this.items = Arrays.copyOf(this.items, this.items.length == 0 ? DEFAULT_CAPACITY : this.items.length * 2);
        }
        this.items[this.count++] = value;
    }

    /**
     * Removes and returns the top value; an empty stack throws.
     */
    public int pop()
    {
        if (this.count == 0)
        {
            throw new EmptyStackException();
        }
        return this.items[--this.count];
    }

    /**
     * Returns the top value without removing it; an empty stack throws.
     */
    public int peek()
    {
        if (this.count == 0)
        {
            throw new EmptyStackException();
        }
        return this.items[this.count - 1];
    }

    public int getCount()
    {
        return this.count;
    }

    public void clear()
    {
        // Only the count is reset; the old values stay in the array until later pushes overwrite
        // them.
        this.count = 0;
    }

    /**
     * The value at the index, counted from the bottom.
     */
    public int get(int index)
    {
        checkIndex(index);
        return this.items[index];
    }

    /**
     * Removes the value at the index, counted from the bottom; the values above it move down.
     */
    public void removeAt(int index)
    {
        checkIndex(index);
        // Shifts the count - index - 1 values above index down by one; with 3 values and index 0,
        // the values at 1 and 2 move to 0 and 1.
        System.arraycopy(this.items, index + 1, this.items, index, this.count - index - 1);
        this.count--;
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }
}
