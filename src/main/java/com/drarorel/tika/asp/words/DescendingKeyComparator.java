/*
 * Sorts BorderSortKey objects ascending by group*1000 + level*100 but swaps the two keys' order
 * values in the score, so keys with equal group and level sort by descending order.
 */
package com.drarorel.tika.asp.words;

import java.util.Comparator;

final class DescendingKeyComparator
    implements Comparator
{

    private static int compareKeys(BorderSortKey first, BorderSortKey second)
    {
        return first.getGroup() * 1000 + first.getLevel() * 100 + second.getOrder() - (second.getGroup() * 1000 + second.getLevel() * 100 + first.getOrder());
    }

    @Override
    public final int compare(Object first, Object second)
    {
        return compareKeys((BorderSortKey)first, (BorderSortKey)second);
    }
}
