/*
 * Sets up a DualRangeHandler with two first-range lists of record numbers, one for each subpath.
 * All other behaviour comes from the base class.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;

/**
 * Shape structure handler of the ellipse ribbons (types 107 and 108): records 8 and 9 go to the
 * first subpath and records 10 and 11 to the second.
 */
final class RangeTable extends DualRangeHandler
{
    RangeTable()
    {
        // No second-range lists are set, so nothing is prepended.
        this.firstRanges[0] = new IntList2(new int[] { 8, 9 });
        this.firstRanges[1] = new IntList2(new int[] { 10, 11 });
    }
}
