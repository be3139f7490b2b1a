/*
 * Fills the inherited firstRanges slots 0 and 1 and secondRanges slot 0 with fixed IntList2 lists;
 * no other slot is set here.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;

final class RangeTable2 extends DualRangeHandler 
{
    RangeTable2()
    {
        this.firstRanges[0] = new IntList2(new int[]
        {
            0x3, 0x4, 0x5, 0x6, 0x19, 0x1a 
        });

        this.firstRanges[1] = new IntList2(new int[]
        {
            0x11, 0x12, 0x13, 0x14, 0x15, 0x16 
        });

        this.secondRanges[0] = new IntList2(new int[]
        {
            0x1c, 0x1d, 0x1e, 0x1f 
        });
    }
   
}
