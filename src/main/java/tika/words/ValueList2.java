/*
 * Holds a table's column styles in order, letting callers iterate them, fetch one by position and
 * total their relative widths.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

final class ValueList2 implements Iterable<ColumnStyle>
{
    // Integer.MIN_VALUE marks a column whose width is not set.
    final boolean hasNoUndefined()
    {
        // An empty list has no unset width, so the result is true.
        for (ColumnStyle item : items)
        {
            if (item.getRelWidth() == Integer.MIN_VALUE)
                return false;
        }
        return true;
    }

    /**
     * Any unset width makes the whole result Integer.MIN_VALUE; otherwise widths are added as
     * plain ints, so 100, 250 and 50 give 400 and an empty list gives 0.
     */
    final int sumValues()
    {
        int sum = 0;
        for (ColumnStyle item : items)
        {
            if (item.getRelWidth() == Integer.MIN_VALUE)
                return Integer.MIN_VALUE;
            sum += item.getRelWidth();
        }

        return sum;
    }

    @Override
    public final Iterator<ColumnStyle> iterator()
    {
        return items.iterator();
    }

    final void add(ColumnStyle column)
    {
        CollectionUtil.add(items, column);
    }

    final ColumnStyle get(int i)
    {
        return items.get(i);
    }

    final int getCount()
    {
        return items.size();
    }

    private ArrayList<ColumnStyle> items;

    {
        // Created in an instance initializer, so every ValueList2 starts with an empty list.
        items = new ArrayList<ColumnStyle>();
    }
}
