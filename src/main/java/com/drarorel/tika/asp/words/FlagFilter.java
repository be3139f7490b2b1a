/*
 * Filters value nodes by one index bit: visitBlock accepts a node only when bit 15 (value 32768)
 * of its index is clear.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.ValueNode;

final class FlagFilter extends BoundsCalculator2
{
    private int mask = 1 << 15;

    FlagFilter(int mask)
    {
    }

    @Override
    public final boolean visitBlock(ValueNode node)
    {
        return (mask & node.getIndex()) == 0;
    }
}
