/*
 * Keeps points as raw longs in an array that grows by doubling, giving indexed get, set, insert
 * and removal plus value equality. All index checks run against the live count, not the array
 * length, so spare slots can never be read or written through these methods.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * Growable list of packed points, each a long with x in the low and y in the high 32 bits. Only
 * the first size slots of data are live; the rest is spare capacity.
 */
public final class PointList
{
    public PointList()
    {
        this(0);
    }

    public PointList(int capacity)
    {
        NodeUtils.checkNonNegative(capacity, "capacity");
        data = new long[capacity];
    }

    /**
     * Copies the points, so later changes to the array do not show in the list.
     */
    public PointList(long[] points)
    {
        data = points.clone();
        size = points.length;
    }

    public PointList(PointList source)
    {
        // Copies only the live points, so the new list has no spare capacity and shares no array
        // with the source.
        data = Arrays.copyOf(source.data, source.size);
        size = source.size;
    }

    public final int getCount()
    {
        return size;
    }

    public final long get(int index)
    {
        checkIndex(index);
        return data[index];
    }

    public final void set(int index, long point)
    {
        checkIndex(index);
        data[index] = point;
    }

    public final void add(long point)
    {
        insert(size, point);
    }

    /**
     * Puts the point at index and moves the points from index on one place up. An index equal to
     * the count appends.
     */
    public final void insert(int index, long point)
    {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException("index");
        if (size == data.length)
            data = Arrays.copyOf(data, data.length == 0 ? 4 : data.length * 2);
        // Shifts size - index points up one slot; appending at index == size moves nothing.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = point;
        size++;
    }

    public final void removeAt(int index)
    {
        checkIndex(index);
        // Closes the gap by moving the later points down; the old last slot keeps its value but
        // falls outside the live count.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
    }

    /**
     * Two lists are equal when they hold the same points in the same order.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof PointList))
            return false;
        PointList other = (PointList) obj;
        if (size != other.size)
            return false;
        // Only the live slots are compared, so lists with different spare capacity can still be
        // equal.
        for (int i = 0; i < size; i++)
        {
            if (data[i] != other.data[i])
                return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same live points that equals compares, so equal lists hash the same.
        int hash = 1;
        for (int i = 0; i < size; i++)
            hash = 31 * hash + Long.hashCode(data[i]);
        return hash;
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("index");
    }

    private long[] data;
    private int size;
}
