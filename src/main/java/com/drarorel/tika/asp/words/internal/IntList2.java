package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList2
{
    private static final int DEFAULT_CAPACITY = 4;

    private int[] items;
    private int count;

    public IntList2()
    {
        this.items = new int[0];
    }

    public IntList2(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity");
        }
        this.items = new int[capacity];
    }

    /**
     * A list holding a copy of the values.
     */
    public IntList2(int[] values)
    {
        this.items = values.clone();
        this.count = values.length;
    }

    public int getCount()
    {
        return this.count;
    }

    public int get(int index)
    {
        checkIndex(index);
        return this.items[index];
    }

    public void add(int value)
    {
        ensureCapacity(this.count + 1);
        this.items[this.count++] = value;
    }

    /**
     * Appends all the values, in order.
     */
    public void add(int[] values)
    {
        ensureCapacity(this.count + values.length);
        System.arraycopy(values, 0, this.items, this.count, values.length);
        this.count += values.length;
    }

    /**
     * Appends all the values of the other list, in order.
     */
    public void addAll(IntList2 other)
    {
        ensureCapacity(this.count + other.count);
        System.arraycopy(other.items, 0, this.items, this.count, other.count);
        this.count += other.count;
    }

    public void removeAt(int index)
    {
        removeRange(index, 1);
    }

    /**
     * Removes count values starting at index; the values after them move down.
     */
    public void removeRange(int index, int count)
    {
        if (index < 0 || count < 0 || index + count > this.count)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Count: " + count + ", Size: " + this.count);
        }
        System.arraycopy(this.items, index + count, this.items, index, this.count - index - count);
        this.count -= count;
    }

    public void clear()
    {
        this.count = 0;
    }

    /**
     * The index of the first occurrence of the value, or -1.
     */
    public int indexOf(int value)
    {
        for (int i = 0; i < this.count; i++)
        {
            if (this.items[i] == value)
            {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value)
    {
        return indexOf(value) >= 0;
    }

    /**
     * Sorts the values in ascending order.
     */
    public void sort()
    {
        Arrays.sort(this.items, 0, this.count);
    }

    /**
     * Reverses the order of the values.
     */
    public void reverse()
    {
        for (int i = 0, j = this.count - 1; i < j; i++, j--)
        {
            int t = this.items[i];
            this.items[i] = this.items[j];
            this.items[j] = t;
        }
    }

    /**
     * A new array holding the values, in order.
     */
    public int[] toArray()
    {
        return Arrays.copyOf(this.items, this.count);
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity > this.items.length)
        {
            int newCapacity = Math.max(this.items.length == 0 ? DEFAULT_CAPACITY : this.items.length * 2, capacity);
            this.items = Arrays.copyOf(this.items, newCapacity);
        }
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }
}
