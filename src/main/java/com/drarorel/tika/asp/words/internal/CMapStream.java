/*
 * Adds and subtracts multi-word unsigned numbers stored little-endian in int arrays. Each word is
 * widened to long through a mask so that its top bit is not read as a sign. Carries and borrows
 * travel in a long accumulator that is shifted down 32 bits after every word.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Arithmetic on unsigned integers of any number of 32-bit words, least significant word first,
 * used to combine the partial products of the wider multiplications. Offsets give where a number
 * starts inside a larger array. Carries are returned as 0 or 1, borrows as 0 or -1, so they can be
 * summed with other carries into a signed adjustment.
 */
final class CMapStream
{
    /**
     * Masking a word with M reads it as unsigned, so 0xFFFFFFFF counts as 4294967295 and not as
     * -1.
     */
    private static final long M = 0xFFFFFFFFL;

    private CMapStream()
    {
    }

    /**
     * z[zOff..zOff+len) += x[xOff..xOff+len); returns the carry out (0 or 1).
     */
    static int addTo(int len, int[] x, int xOff, int[] z, int zOff)
    {
        long c = 0;
        for (int i = 0; i < len; i++)
        {
            c += (x[xOff + i] & M) + (z[zOff + i] & M);
            z[zOff + i] = (int) c;
            // The sum of two unsigned words plus a carry is never negative, so the unsigned shift
            // leaves exactly 0 or 1. For example, 0xFFFFFFFF + 1 gives 0x100000000: the word
            // becomes 0 and the carry is 1.
            c >>>= 32;
        }
        return (int) c;
    }

    /**
     * z[zOff..zOff+len) -= x[xOff..xOff+len); returns the borrow out (0 or -1).
     */
    static int subtractFrom(int len, int[] x, int xOff, int[] z, int zOff)
    {
        long c = 0;
        for (int i = 0; i < len; i++)
        {
            c += (z[zOff + i] & M) - (x[xOff + i] & M);
            z[zOff + i] = (int) c;
            // The arithmetic shift keeps the sign, so a negative difference leaves -1 for the next
            // word. For example, 0 - 1 stores 0xFFFFFFFF and carries -1.
            c >>= 32;
        }
        return (int) c;
    }

    /**
     * Adds the signed word x to the number z[0..len) at word zPos, carrying (or borrowing)
     * through the higher words up to len; returns what is carried out of the top word.
     */
    static int addWordAt(int len, int x, int[] z, int zPos)
    {
        // x is added with its sign, so a negative x borrows from the word. For example, a word of
        // 0 plus -1 stores 0xFFFFFFFF, and c becomes -1 after the shift.
        long c = (z[zPos] & M) + x;
        z[zPos] = (int) c;
        c >>= 32;
        // The loop stops as soon as nothing is left to carry, so higher words are touched only
        // while the carry or borrow still reaches them.
        for (int i = zPos + 1; c != 0 && i < len; i++)
        {
            c += z[i] & M;
            z[i] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }
}
