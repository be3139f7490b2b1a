/*
 * Holds the entries collected for one table row element, together with its property set, a
 * BorderGroup built once from those properties, the parent row context and a running largest
 * value. Entries are appended, replaced by index or dropped from the end. getEffectiveRowCount
 * ignores trailing entries that are null or that have neither a row style nor a vertical merge.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class RowList
{
    private ArrayList<TableModelCell> rows;
    private HtmlDomElement row;
    private double largestValue;
    private BorderGroup tableInfo;
    private TableRowContext parentContext;
    private PropertySet props;

    RowList(HtmlDomElement row, PropertySet props, TableRowContext parentContext)
    {
        this.row = row;
        this.parentContext = parentContext;
        this.tableInfo = BorderGroup.create(props);
        // Starts at the most negative finite double, the neutral starting point for a running
        // maximum.
        largestValue = -Double.MAX_VALUE;
        this.props = props;
        rows = new ArrayList<>();
    }

    final void addRow(TableModelCell row)
    {
        NodeUtils.addItem(rows, row);
    }

    final void removeLastRow()
    {
        int index = rows.size() - 1;
        // Does nothing when the list is empty.
        if (index >= 0)
        {
            rows.remove(index);
        }
    }

    final int getEffectiveRowCount()
    {
        int trailingEmpty = 0;
        // Counts from the end only. For entries [A, null, B, empty] the result is 3, and the
        // interior null still counts.
        for (int i = rows.size() - 1; i >= 0 && isEmptyCell(rows.get(i)); --i)
        {
            ++trailingEmpty;
        }

        return rows.size() - trailingEmpty;
    }

    final TableModelCell getRowAt(int index)
    {
        return rows.get(index);
    }

    final void setRowAt(int index, TableModelCell row)
    {
        rows.set(index, row);
    }

    final HtmlDomElement getRow()
    {
        return row;
    }

    final double getLargestValue()
    {
        return largestValue;
    }

    final void setLargestValue(double value)
    {
        largestValue = value;
    }

    final BorderGroup getTableInfo()
    {
        return tableInfo;
    }

    final TableRowContext getParentContext()
    {
        return parentContext;
    }

    final PropertySet getProps()
    {
        return props;
    }

    final int getCount()
    {
        return rows.size();
    }

    private static boolean isEmptyCell(TableModelCell cell)
    {
        // An entry is empty when it is null, or when it has no row style and its vertical merge is
        // 0.
        if (cell == null) return true;

        return cell.getRowStyle() == null && cell.getVerticalMerge() == 0;
    }
}
