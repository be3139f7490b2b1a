/*
 * Ordered list of a row's cell formats that serves as a complex attribute value. It never reports
 * itself as inherited, and deep cloning copies every cell format. Equality and hashing use the
 * list, so two collections match when their formats match pairwise in the same order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The cell formats of a table row, in cell order, as a row's properties hold them (key 5100)
 * while the row is read or written.
 */
final class CellPropertiesCollection implements ComplexAttributeHolder, Cloneable
{
    final int getCount()
    {
        return cells.size();
    }

    final CellProperties getCellAt(int index)
    {
        // The index must lie in 0 to getCount() - 1, or ArrayList throws
        // IndexOutOfBoundsException.
        return cells.get(index);
    }

    final void add(CellProperties cell)
    {
        cells.add(cell);
    }

    /**
     * Inserts the cell format before the one at index; the later ones move up by one.
     */
    final void insert(int index, CellProperties cell)
    {
        // An index equal to the count appends; e.g. inserting at 1 into [A, B] gives [A, new, B].
        cells.add(index, cell);
    }

    @Override
    public final boolean isInheritedComplexAttr()
    {
        return false;
    }

    /**
     * Every cell format is cloned, so the copy shares none of them.
     */
    @Override
    public final ComplexAttributeHolder deepCloneComplexAttr()
    {
        CellPropertiesCollection copy = new CellPropertiesCollection();
        for (CellProperties cell : cells)
            copy.cells.add((CellProperties) cell.deepClone());
        return copy;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof CellPropertiesCollection))
            return false;
        return cells.equals(((CellPropertiesCollection) obj).cells);
    }

    @Override
    public final int hashCode()
    {
        return cells.hashCode();
    }

    private final ArrayList<CellProperties> cells = new ArrayList<CellProperties>();
}
