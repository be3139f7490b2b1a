package com.drarorel.tika.asp.words.internal;

/**
 * Arithmetic on 256-bit unsigned integers held as eight 32-bit words, least significant word
 * first. A 512-bit result takes sixteen words. Offsets give where a number starts inside a larger
 * array. Carries and borrows are returned as ints: 0 or 1 for a carry.
 */
final class Int256Math
{
    private static final long M = 0xFFFFFFFFL;

    private Int256Math()
    {
    }

    /**
     * zz[0..16) = x[0..8) * y[0..8).
     */
    static void multiply(int[] x, int[] y, int[] zz)
    {
        multiplyAt(x, 0, y, 0, zz, 0);
    }

    /**
     * zz[zzOff..zzOff+16) = x[xOff..xOff+8) * y[yOff..yOff+8).
     */
    static void multiplyAt(int[] x, int xOff, int[] y, int yOff, int[] zz, int zzOff)
    {
        long[] acc = new long[16];
        for (int i = 0; i < 8; i++)
        {
            long xi = x[xOff + i] & M;
            long carry = 0;
            for (int j = 0; j < 8; j++)
            {
                carry += xi * (y[yOff + j] & M) + acc[i + j];
                acc[i + j] = carry & M;
                carry >>>= 32;
            }
            acc[i + 8] = carry;
        }
        for (int i = 0; i < 16; i++)
        {
            zz[zzOff + i] = (int) acc[i];
        }
    }

    /**
     * zz[0..16) = x[0..8) squared.
     */
    static void square(int[] x, int[] zz)
    {
        multiplyAt(x, 0, x, 0, zz, 0);
    }

    /**
     * zz[zzOff..zzOff+16) = x[xOff..xOff+8) squared.
     */
    static void squareAt(int[] x, int xOff, int[] zz, int zzOff)
    {
        multiplyAt(x, xOff, x, xOff, zz, zzOff);
    }

    /**
     * Adds the two numbers and stores the sum in both of them; returns the carry out.
     */
    static int addToEachOther(int[] u, int uOff, int[] v, int vOff)
    {
        long c = 0;
        for (int i = 0; i < 8; i++)
        {
            c += (u[uOff + i] & M) + (v[vOff + i] & M);
            u[uOff + i] = (int) c;
            v[vOff + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /**
     * z += x + cIn; returns the carry out.
     */
    static int addTo(int[] x, int xOff, int[] z, int zOff, int cIn)
    {
        long c = cIn & M;
        for (int i = 0; i < 8; i++)
        {
            c += (x[xOff + i] & M) + (z[zOff + i] & M);
            z[zOff + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /**
     * z = |x - y|; returns true when x &gt;= y.
     */
    static boolean diff(int[] x, int xOff, int[] y, int yOff, int[] z, int zOff)
    {
        boolean positive = greaterOrEqual(x, xOff, y, yOff);
        if (positive)
        {
            subtract(x, xOff, y, yOff, z, zOff);
        }
        else
        {
            subtract(y, yOff, x, xOff, z, zOff);
        }
        return positive;
    }

    private static boolean greaterOrEqual(int[] x, int xOff, int[] y, int yOff)
    {
        for (int i = 7; i >= 0; i--)
        {
            long xi = x[xOff + i] & M;
            long yi = y[yOff + i] & M;
            if (xi != yi)
            {
                return xi > yi;
            }
        }
        return true;
    }

    // z = x - y, for x >= y.
    private static void subtract(int[] x, int xOff, int[] y, int yOff, int[] z, int zOff)
    {
        long c = 0;
        for (int i = 0; i < 8; i++)
        {
            c += (x[xOff + i] & M) - (y[yOff + i] & M);
            z[zOff + i] = (int) c;
            c >>= 32;
        }
    }
}
