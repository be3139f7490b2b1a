/*
 * Map from int index to item. getValues copies the present items into a new ArrayList, walking
 * positions 0 to getCount() − 1 through getValueAt. The list is sized to the count up front and is
 * a new object each call, so changing it leaves the map unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Items stored under their own int index, where most indexes hold nothing: a chart's formatted
 * data points, kept under the point index. The items come out in ascending index order.
 */
public class SparseList<T> extends IntKeyMap<T>
{
    /**
     * A new list of the items present, in ascending index order.
     */
    public ArrayList<T> getValues()
    {
        ArrayList<T> values = new ArrayList<T>(getCount());
        for (int i = 0; i < getCount(); i++)
            values.add(getValueAt(i));
        return values;
    }

    /**
     * The same as getValues: the items present, in ascending index order.
     */
    public ArrayList<T> getItems()
    {
        return getValues();
    }
}
