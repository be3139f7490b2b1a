/*
 * Holds the cells collected for one table row, together with the row element, the border sides
 * parsed from its CSS declarations, the raw declarations and the enclosing RowContext. Cells are
 * pushed and popped at the end of a list and can also be read or replaced by index. lastLimit is a
 * separate value that callers store and read back.
 */
package tika.words;

import java.util.ArrayList;

final class CellStack
{
    private Element4 row;
    private double lastLimit;
    private ArrayList<CellLayout2> cells;
    private BorderSides style;
    private CssDeclarations section;
    private RowContext parent;

    CellStack(Element4 row, CssDeclarations style, RowContext parent)
    {
        this.row = row;
        this.parent = parent;
        this.style = BorderSides.fromStyles(style);
        // Starts at the most negative finite double (negated Double.MAX_VALUE), so any real limit
        // compares greater.
        this.lastLimit = -1.7976931348623157E308D;
        this.section = style;
        this.cells = new ArrayList();
    }

    final void push(CellLayout2 cell)
    {
        tika.words.internal.CollectionUtil.addItem(this.cells, cell);
    }

    /**
     * Popping an empty stack does nothing.
     */
    final void pop()
    {
        int index = this.cells.size() - 1;
        if (index >= 0)
        {
            this.cells.remove(index);
        }
    }

    /**
     * Counts cells after dropping only the trailing run of empty ones; empty cells before a filled
     * one still count. Example: [A, null, B, null, null] gives 5 - 2 = 3.
     */
    final int countFilledCells()
    {
        int empty = 0;
        int i = this.cells.size() - 1;

        while (i >= 0 && isEmptyCell(this.cells.get(i)))
        {
            ++empty;
            --i;
        }

        return this.cells.size() - empty;
    }

    final CellLayout2 getCell(int index)
    {
        return this.cells.get(index);
    }

    final void setCell(int index, CellLayout2 cell)
    {
        this.cells.set(index, cell);
    }

    final Element4 getRow()
    {
        return this.row;
    }

    final double getLastLimit()
    {
        return this.lastLimit;
    }

    final void setLastLimit(double limit)
    {
        this.lastLimit = limit;
    }

    final BorderSides getStyle()
    {
        return this.style;
    }

    final RowContext getParent()
    {
        return this.parent;
    }

    final CssDeclarations getSection()
    {
        return this.section;
    }

    final int getCount()
    {
        return this.cells.size();
    }

    /**
     * A cell is empty when it is null, or has no format and a vertical merge value of 0.
     */
    private static boolean isEmptyCell(CellLayout2 cell)
    {
        return cell == null || cell.getFormat() == null && cell.getVerticalMerge() == 0;
    }
}
