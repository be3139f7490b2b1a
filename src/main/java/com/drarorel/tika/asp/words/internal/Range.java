/*
 * Two packed positions with no methods of their own, read and written straight through the fields
 * by code in this package.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A pair of positions, each a point packed into a long: where something starts and where it ends.
 */
final class Range
{
    Range(long start, long end)
    {
        this.start = start;
        this.end = end;
    }

    long start;
    long end;
}
