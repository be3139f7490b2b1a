/*
 * Static helpers for copying, clearing, searching, reversing, resizing and comparing arrays, plus
 * one that inserts into a sorted String range. None of them keep state. The ranged methods index
 * straight into the array, so start and count must lie inside it or an
 * ArrayIndexOutOfBoundsException follows.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Array helpers. Ranges are given as a start index and a count of elements.
 */
public final class ArrayUtil
{
    private ArrayUtil()
    {
    }

    /**
     * Copies length elements; source and destination may be the same array and overlap.
     */
    public static void copy(Object source, int sourceIndex, Object destination, int destinationIndex, int length)
    {
        System.arraycopy(source, sourceIndex, destination, destinationIndex, length);
    }

    /**
     * Sets count characters from index to zero.
     */
    public static void clear(char[] array, int index, int count)
    {
        // The end bound is index + count, so a count of 0 changes nothing.
        Arrays.fill(array, index, index + count, '\0');
    }

    /**
     * Sets count elements from index to zero.
     */
    public static void clear(short[] array, int index, int count)
    {
        Arrays.fill(array, index, index + count, (short)0);
    }

    /**
     * Index of the first element in [start, start + count) equal to value, or -1.
     */
    public static <T> int indexOf(T[] array, T value, int start, int count)
    {
        for (int i = start; i < start + count; i++)
        {
            // A null value matches null elements; otherwise the value's equals decides, so the
            // array may hold nulls.
            if (value == null ? array[i] == null : value.equals(array[i]))
            {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int value, int start, int count)
    {
        for (int i = start; i < start + count; i++)
        {
            if (array[i] == value)
            {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(char[] array, char value, int start, int count)
    {
        for (int i = start; i < start + count; i++)
        {
            if (array[i] == value)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts value in its sorted place within [start, start + count) of an array sorted in ordinal
     * order. The array keeps its size: the elements after the place move up by one and the last
     * one of the range drops out. A value already present is put in again beside its equal.
     */
    public static void insertSorted(String[] array, String value, int start, int count)
    {
        if (count <= 0)
        {
            return;
        }
        // The ranged search returns an absolute index, or -(insertion point) - 1 when the value is
        // absent.
        int place = Arrays.binarySearch(array, start, start + count, value);
        if (place < 0)
        {
            // Example: with the range a, c, e, g (start 0, count 4) and value d, the search gives
            // -3, so place is 2. Then e moves to slot 3, g drops out, and the range becomes a, c,
            // d, e.
            place = -place - 1;
        }
        int end = start + count - 1;
        // A value greater than every element would land just past the range, and because the size
        // stays fixed it is not inserted at all.
        if (place > end)
        {
            return;
        }
        System.arraycopy(array, place, array, place + 1, end - place);
        array[place] = value;
    }

    /**
     * A fixed-size view of the array that can be walked with a for-each loop.
     */
    public static <T> Iterable<T> asIterable(T[] array)
    {
        return Arrays.asList(array);
    }

    public static <T> Iterator<T> iterator(T[] array)
    {
        // The iterator comes from the fixed-size list view, so its remove throws
        // UnsupportedOperationException.
        return Arrays.asList(array).iterator();
    }

    /**
     * Replaces the array held by the reference with one of the new size, keeping the elements that
     * fit. A null array stays null, as its element type cannot be told.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void resize(Ref reference, int newSize)
    {
        Object array = reference.get();
        if (array == null)
        {
            return;
        }
        int oldSize = java.lang.reflect.Array.getLength(array);
        // An equal size returns early, leaving the reference on the same array object.
        if (oldSize == newSize)
        {
            return;
        }
        // getComponentType keeps the element type, so an int[] stays an int[] and a String[] stays
        // a String[].
        Object resized = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newSize);
        System.arraycopy(array, 0, resized, 0, Math.min(oldSize, newSize));
        reference.set(resized);
    }

    public static byte[] resize(byte[] array, int newSize)
    {
        // Arrays.copyOf truncates or pads with zeros. A null array becomes a new zero-filled array
        // of the new size.
        return array == null ? new byte[newSize] : Arrays.copyOf(array, newSize);
    }

    /**
     * Reverses the whole array in place and returns it.
     */
    public static <T> T[] reverse(T[] array)
    {
        reverse(array, 0, array.length);
        return array;
    }

    /**
     * Reverses count elements from index in place.
     */
    public static <T> void reverse(T[] array, int index, int count)
    {
        // The two ends walk inward until they meet. A count of 0 or 1 swaps nothing, and with an
        // odd count the middle element stays put.
        for (int i = index, j = index + count - 1; i < j; i++, j--)
        {
            T t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    public static void reverse(char[] array, int index, int count)
    {
        for (int i = index, j = index + count - 1; i < j; i++, j--)
        {
            char t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    public static void reverse(float[] array, int index, int count)
    {
        for (int i = index, j = index + count - 1; i < j; i++, j--)
        {
            float t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    /**
     * True when the first count bytes of both arrays are the same; false when either is shorter.
     */
    public static boolean sameBytes(byte[] first, byte[] second, int count)
    {
        // Null arrays give false, and a count of 0 with two non-null arrays gives true.
        if (first == null || second == null || first.length < count || second.length < count)
        {
            return false;
        }
        for (int i = 0; i < count; i++)
        {
            if (first[i] != second[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts in ordinal (char code) order, the order binarySearch expects.
     */
    public static void sort(String[] array)
    {
        Arrays.sort(array);
    }
}
