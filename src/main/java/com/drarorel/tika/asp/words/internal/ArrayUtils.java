/*
 * Static array helpers that mostly treat a null array as empty or absent instead of throwing. The
 * ranged char search and writeInt are the exceptions: they index straight into the array. The
 * class also keeps one shared zero-length byte array.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * Tests, searches and little-endian writes on arrays.
 */
public final class ArrayUtils
{
    /**
     * Zero-length, so sharing one instance can never expose changed contents.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private ArrayUtils()
    {
    }

    /**
     * A copy of the array, or null for null.
     */
    public static byte[] copy(byte[] array)
    {
        return array == null ? null : array.clone();
    }

    /**
     * Sets every byte of the array to the value; null is left alone.
     */
    public static void fill(byte[] array, byte value)
    {
        if (array != null)
        {
            java.util.Arrays.fill(array, value);
        }
    }

    public static boolean isNotEmpty(byte[] array)
    {
        return array != null && array.length > 0;
    }

    /**
     * True when at least one of the strings has a character.
     */
    public static boolean hasText(String[] parts)
    {
        if (parts == null)
        {
            return false;
        }
        for (String part : parts)
        {
            // Null entries and empty strings both count as having no text.
            if (part != null && part.length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The strings one after the other with nothing between them; null entries add nothing.
     */
    public static String join(String[] parts)
    {
        if (parts == null)
        {
            // A null array joins to an empty string rather than to null.
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String part : parts)
        {
            if (part != null)
            {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * Same length and same bytes; two nulls are equal.
     */
    public static boolean areEqual(byte[] first, byte[] second)
    {
        return Arrays.equals(first, second);
    }

    /**
     * The first count bytes are the same; false when either array is shorter.
     */
    public static boolean areEqual(byte[] first, byte[] second, int count)
    {
        if (first == null || second == null)
        {
            // Two nulls are equal, and one null against an array is not. This differs from
            // ArrayUtil.sameBytes, which gives false whenever either array is null.
            return first == second;
        }
        if (first.length < count || second.length < count)
        {
            return false;
        }
        // Only the first count bytes are compared, so arrays of different lengths can still match.
        return Arrays.equals(first, 0, count, second, 0, count);
    }

    public static boolean areEqual(int[] first, int[] second)
    {
        return Arrays.equals(first, second);
    }

    public static boolean areEqual(float[] first, float[] second)
    {
        return Arrays.equals(first, second);
    }

    public static boolean contains(String[] array, String value)
    {
        return indexOf(array, value) >= 0;
    }

    public static boolean contains(int[] array, int value)
    {
        if (array == null)
            return false;
        for (int item : array)
        {
            if (item == value)
                return true;
        }
        return false;
    }

    public static boolean contains(char[] array, char value)
    {
        // After the null check, the search covers the whole array through the ranged indexOf.
        return array != null && indexOf(array, 0, array.length, value) >= 0;
    }

    /**
     * Index of the first string equal to value, or -1; a null array holds nothing.
     */
    public static int indexOf(String[] array, String value)
    {
        if (array == null)
        {
            return -1;
        }
        for (int i = 0; i < array.length; i++)
        {
            // A null value finds the first null entry.
            if (value == null ? array[i] == null : value.equals(array[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of value within count characters from start, or -1.
     */
    public static int indexOf(char[] array, int start, int count, char value)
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
     * Searches an array sorted in ordinal order; returns the index, or the bitwise complement of the
     * place the value would go.
     */
    public static int binarySearch(String[] array, String value)
    {
        // Example: searching for b in a, c, e gives -2, the complement of insertion point 1.
        return Arrays.binarySearch(array, value);
    }

    /**
     * Searches count sorted elements from start; returns the index, or the bitwise complement of the
     * place the value would go.
     */
    public static int binarySearch(int[] array, int start, int count, int value)
    {
        // The result is an index into the whole array, not relative to start. The range end is
        // start + count, exclusive.
        return Arrays.binarySearch(array, start, start + count, value);
    }

    /**
     * Writes value as four bytes, low byte first, at offset.
     */
    public static void writeInt(int value, byte[] destination, int offset)
    {
        // Example: 0x01020304 is written as 04 03 02 01. The byte cast keeps only the low eight
        // bits of each shifted value, and offset + 3 must lie inside the array.
        destination[offset] = (byte)value;
        destination[offset + 1] = (byte)(value >>> 8);
        destination[offset + 2] = (byte)(value >>> 16);
        destination[offset + 3] = (byte)(value >>> 24);
    }
}
