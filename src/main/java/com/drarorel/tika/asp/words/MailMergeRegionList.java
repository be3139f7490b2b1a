/*
 * Holds the regions found by MailMergeRegionBuilder in an ArrayList. It exposes them by index for
 * the builder's pairwise overlap check and by iteration for callers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains MailMergeRegion objects.
 */
final class MailMergeRegionList implements Iterable<MailMergeRegion>
{
    final void addRegion(MailMergeRegion region)
    {
        NodeUtils.add(mRegions, region);
    }
    
    @Override
    public final Iterator<MailMergeRegion> iterator()
    {
        return mRegions.iterator();
    }

    final int getCount()
    {
        return mRegions.size();
    }

    /**
     * The index must lie between 0 and getCount() - 1; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    final MailMergeRegion getRegion(int index)
    {
        return mRegions.get(index);
    }

    private ArrayList<MailMergeRegion> mRegions = new ArrayList<>();
}
