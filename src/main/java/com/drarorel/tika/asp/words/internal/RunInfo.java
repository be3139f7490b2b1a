/*
 * Holds one TIFF directory entry as four values fixed at construction. Nothing here checks that
 * the type, the count and the value array agree, so whoever creates the entry must keep them
 * consistent.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One field of a TIFF image file directory: its tag, its data type (TIFF type codes 1 to 13: byte,
 * ascii, short, long, rational, signed byte, undefined, signed short, signed long, signed rational,
 * float, double, ifd), the number of values and the values themselves, as the array TiffValueWriter
 * writes for that type (byte[], String[], char[], long[], long[][], short[], int[], int[][], float[],
 * double[]).
 */
public final class RunInfo
{
    /**
     * The value array is kept by reference, so later changes to that array show through getValue.
     */
    public RunInfo(int tag, int type, int count, Object value)
    {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.value = value;
    }

    public final int getTag()
    {
        return tag;
    }

    public final int getType()
    {
        return type;
    }

    public final int getCount()
    {
        return count;
    }

    public final Object getValue()
    {
        return value;
    }

    private final int tag;
    private final int type;
    private final int count;
    private final Object value;
}
