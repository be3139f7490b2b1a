/*
 * Checks every pairing of a point from one path with a point from the other and records the
 * smallest distance and the index pair that produced it, all inside the constructor, while the two
 * offsets are only stored for callers to read back.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ClosestPairFinder
{
    private float minDistance = Float.MAX_VALUE;
    private int bestFirstIndex;
    private int bestSecondIndex;
    private int firstOffset;
    private int secondOffset;
    
    ClosestPairFinder(WrapPoints p1, WrapPoints p2, int firstOffset, int secondOffset)
    {
        this.firstOffset = firstOffset;
        this.secondOffset = secondOffset;
        findClosest(p1, p2);
    }

    private void findClosest(WrapPoints p1, WrapPoints p2)
    {
        for (int i = 0; i < p1.size(); i++)
        {
            for (int j = 0; j < p2.size(); j++)
            {
                float d = 0f;
                // Strict less-than keeps the first pair found on ties, and if either path is empty
                // minDistance stays Float.MAX_VALUE and both indexes stay 0.
                if ((d = NodeUtils.distance(p1.get(i).getPackedCoords(), p2.get(j).getPackedCoords())) < minDistance)
                {
                    minDistance = d;
                    bestFirstIndex = i;
                    bestSecondIndex = j;
                }
            }
        }
    	
    }
    
    final float getMinDistance() { return minDistance; }
    final int getBestFirstIndex() { return bestFirstIndex; }
    final int getBestSecondIndex() { return bestSecondIndex; }
    final int getFirstOffset() { return firstOffset; }
    final int getSecondOffset() {return secondOffset;}
}
