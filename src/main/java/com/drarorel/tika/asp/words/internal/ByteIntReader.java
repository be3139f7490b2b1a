/*
 * Scans backward from the last UTF-16LE code unit while it is an ASCII digit, then turns that run
 * into a number from left to right, multiplying by ten at each step.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Reads the number a VML shape id ends with ("_s1026", "_x0000_s1026" give 1026) from the
 * UTF-16LE bytes of the id: the run of decimal digits at the end of the text.
 */
public final class ByteIntReader
{
    public ByteIntReader()
    {
    }

    /**
     * The value of the trailing digits of the UTF-16LE text; 0 when the text does not end with a
     * digit. A value too large for an int keeps its low 32 bits, as the digits are accumulated.
     */
    public int readInt(byte[] bytes)
    {
        // An odd trailing byte is dropped by the integer division; empty input gives 0.
        int end = bytes.length / 2;
        int start = end;
        // Example: "_s1026" has six chars; the scan stops before 's' at index 1, leaving digits at
        // indices 2 to 5.
        while (start > 0 && isDigit(charAt(bytes, start - 1)))
            start--;

        int value = 0;
        // Example: the digits 1026 accumulate as 1, 10, 102, 1026.
        for (int i = start; i < end; i++)
            value = value * 10 + (charAt(bytes, i) - '0');
        return value;
    }

    private static char charAt(byte[] bytes, int index)
    {
        // The low byte comes first, as little-endian order requires.
        return (char) ((bytes[2 * index] & 0xFF) | ((bytes[2 * index + 1] & 0xFF) << 8));
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }
}
