/*
 * Sorts BorderSortKey objects ascending by the score group*1000 + level*100 + order, returning the
 * first key's score minus the second's; for example group 1, level 2, order 3 scores 1203.
 */
package com.drarorel.tika.asp.words;

import java.util.Comparator;

final class AscendingKeyComparator
    implements Comparator
{

    private static int compareKeys(BorderSortKey first, BorderSortKey second)
    {
        return first.getGroup() * 1000 + first.getLevel() * 100 + first.getOrder() - (second.getGroup() * 1000 + second.getLevel() * 100 + second.getOrder());
    }

    @Override
    public final int compare(Object first, Object second)
    {
        return compareKeys((BorderSortKey)first, (BorderSortKey)second);
    }
}
