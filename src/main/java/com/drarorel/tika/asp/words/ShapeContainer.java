/*
 * Gathers one table row while it is read. Cells are appended in order and can be replaced by
 * index. The row attributes, repeat count, default cell style name and row style are kept beside
 * them for the code that builds the row.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * One row of an ODF table while the table is read: its cells in document order, the row
 * attributes read for it, the row style it follows, the name of its default cell style and the
 * number of times the row is repeated. getCount counts only the cells.
 */
final class ShapeContainer
{
    ShapeContainer()
    {
        // The attribute collection is created once and never replaced, so callers add row
        // attributes to the object getNodeList returns.
        this.nodeList = new PropertyCollection();
        // A row that carries no repeat attribute appears once.
        this.nextId = 1;
    }

    final void add(MergedCell cell)
    {
        // Appends at the end with no null check; ArrayList keeps a null cell as given.
        this.cells.add(cell);
    }

    final MergedCell get(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0..getCount()-1.
        return this.cells.get(index);
    }

    final void set(int index, MergedCell cell)
    {
        // Only replaces an existing cell and cannot grow the row: set(getCount(), c) throws.
        this.cells.set(index, cell);
    }

    final int getCount()
    {
        return this.cells.size();
    }

    /**
     * The row attributes; a Row node is built on them.
     */
    final PropertyCollection getNodeList()
    {
        return this.nodeList;
    }

    /**
     * How many times the row appears (table:number-rows-repeated).
     */
    final int getNextId()
    {
        return this.nextId;
    }

    /**
     * The attribute is read as a number; its integer part is the repeat count.
     */
    final void setNextId(double value)
    {
        // The cast truncates toward zero: 3.9 gives 3 and -0.5 gives 0. A value past the int range
        // becomes Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
        this.nextId = (int) value;
    }

    /**
     * The name of the default cell style of the row (table:default-cell-style-name), or null.
     */
    final String getLabel()
    {
        return this.label;
    }

    final void setLabel(String value)
    {
        this.label = value;
    }

    /**
     * The row style the row follows, or null when it names none.
     */
    final TableRowStyle getParent()
    {
        return this.parent;
    }

    final void setParent(TableRowStyle value)
    {
        this.parent = value;
    }

    /**
     * Cells in the order added; getCount and the index methods see only this list.
     */
    private final ArrayList<MergedCell> cells = new ArrayList<MergedCell>();
    private final PropertyCollection nodeList;
    private int nextId;
    private String label;
    private TableRowStyle parent;
}
