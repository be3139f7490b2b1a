/*
 * Keeps two parallel lists, types and items, where the entries at the same index belong together.
 * add and findItem locate that index with indexOf on the boxed type. copy rebuilds both lists so
 * that the copy shares neither list with the original.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The data block of an extended chart (chart type 16): an id, by which the series of a plot
 * find it (SeriesCollection keys it by that id), and the value lists of its dimensions, each
 * under its dimension type. A series reads its values from dimension 4 and its categories from
 * dimension 3 or 0 (ChartSeries).
 */
final class ItemCollection extends BaseNode implements Cloneable
{
    ItemCollection(int id)
    {
        this.id = id;
    }

    final int getId()
    {
        return this.id;
    }

    /**
     * Adds a dimension's values. A later dimension of the same type replaces the earlier one, at
     * the earlier one's place.
     */
    final void add(int dimensionType, SeriesValues values)
    {
        // indexOf compares boxed Integers with equals, so dimension types match by value, not by
        // identity.
        int at = this.types.indexOf(Integer.valueOf(dimensionType));
        if (at >= 0)
        {
            // Replacing in place keeps the position, and so the written order, of the first
            // dimension of this type.
            this.items.set(at, values);
            return;
        }
        // Both lists grow together, which keeps their indexes paired.
        this.types.add(Integer.valueOf(dimensionType));
        this.items.add(values);
    }

    /**
     * The values of the dimension of the given type; null when the block has none.
     */
    final SeriesValues findItem(int dimensionType)
    {
        int at = this.types.indexOf(Integer.valueOf(dimensionType));
        return at >= 0 ? this.items.get(at) : null;
    }

    /**
     * The dimension types, in the order the dimensions were added.
     */
    final ArrayList<Integer> getTypes()
    {
        return this.types;
    }

    /**
     * The dimensions' values, in the order they were added (the order they are written in).
     */
    final ArrayList<SeriesValues> getItems()
    {
        return this.items;
    }

    /**
     * A deep copy: every dimension's values are copied as well, and so is the extension list.
     */
    final ItemCollection copy()
    {
        // The shallow clone still shares both lists with this one, so they are replaced next. id
        // is an int and needs no copying.
        ItemCollection copy = (ItemCollection) memberwiseClone();
        copy.types = new ArrayList<Integer>(this.types);
        copy.items = new ArrayList<SeriesValues>(this.items.size());
        for (SeriesValues values : this.items)
        {
            // A null value stays null in the copy rather than being skipped, which keeps types and
            // items aligned.
            copy.items.add(values != null ? values.copy() : null);
        }
        copy.setExtensions(copyExtensions());
        return copy;
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private final int id;
    private ArrayList<Integer> types = new ArrayList<Integer>();
    private ArrayList<SeriesValues> items = new ArrayList<SeriesValues>();
}
