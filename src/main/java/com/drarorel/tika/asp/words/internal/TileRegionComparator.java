package com.drarorel.tika.asp.words.internal;

import java.util.Comparator;

/**
 * Orders regions by descending origin.start, so the larger position sorts first; equal
 * positions compare as 0.
 */
public final class TileRegionComparator implements Comparator{
    private static int compareRegions(TileRegion t1,TileRegion t2)
    {
        long d = t2.origin.start - t1.origin.start;
        if(d > 0)
        {
            return 1;
        }

        if(d < 0)
        {
            return -1;
        }

        return 0;
    }

    @Override
    public final int compare(Object x,Object y)
    {
        return  compareRegions((TileRegion)x,(TileRegion)y);
    }

}
