/*
 * Holds what is gathered while one table is read: the style registry given at construction, an
 * optional table style and master page, a column list, and the rows in the order they were read.
 * Each setContainer call appends a row and makes it current. getContainer, getRow, getRowCount and
 * the iterator all read that one list. getColumnWidth and isAutoFit read the column list and the
 * table style, so they only reflect columns and styles set before they are called.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * What an ODF reader gathers while it reads one table:table element before the table is built:
 * the table style, the columns and the rows in document order. Chart data tables are read into it
 * too, and their cells are then looked up by row.
 */
final class TableContext implements Iterable<ShapeContainer>
{
    TableContext(OdfStyleRegistry styles)
    {
        this.styles = styles;
    }

    /**
     * The style registry of the reader the table is read with.
     */
    final OdfStyleRegistry getStyles()
    {
        return styles;
    }

    final TableStyleInfo getTableStyle()
    {
        return tableStyle;
    }

    final void setTableStyle(TableStyleInfo value)
    {
        tableStyle = value;
    }

    final MasterPage getMasterPage()
    {
        return masterPage;
    }

    final void setMasterPage(MasterPage value)
    {
        masterPage = value;
    }

    final TableColumnList getColumns()
    {
        return columns;
    }

    /**
     * Makes row the current row, the one whose cells are read next, and adds it after the rows
     * read before it.
     */
    final void setContainer(ShapeContainer row)
    {
        // A row passed twice is appended twice, because nothing checks for duplicates, and
        // getRowCount counts both.
        rows.add(row);
        currentRow = row;
    }

    /**
     * The row read last, or null before the first row.
     */
    final ShapeContainer getContainer()
    {
        return currentRow;
    }

    final ShapeContainer getRow(int index)
    {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to getRowCount() -
        // 1.
        return rows.get(index);
    }

    final int getRowCount()
    {
        return rows.size();
    }

    @Override
    public final Iterator<ShapeContainer> iterator()
    {
        return rows.iterator();
    }

    /**
     * The width of span columns from columnIndex: the sum of their widths. Columns past the last
     * one and columns without a width add nothing.
     */
    final int getColumnWidth(int span, int columnIndex)
    {
        int width = 0;
        // A span below 1 counts as 1, and the end is clamped to the column count. For example, 5
        // columns, columnIndex 3 and span 4 give end 5, so only columns 3 and 4 are summed. A
        // columnIndex at or past the count gives 0.
        int end = Math.min(columns.getCount(), columnIndex + Math.max(1, span));
        for (int i = columnIndex; i < end; i++)
        {
            int columnWidth = columns.get(i).getWidth();
            // Integer.MIN_VALUE is the width value that is skipped rather than added.
            if (columnWidth != Integer.MIN_VALUE)
                width += columnWidth;
        }

        return width;
    }

    /**
     * The table fits its contents when its style says so, or when any of its columns asks for
     * its optimal width (style:use-optimal-column-width true).
     */
    final boolean isAutoFit()
    {
        if (tableStyle != null && tableStyle.isAutoFit())
            return true;

        for (TableColumnProperties column : columns)
        {
            // Only the value 2 makes the table autofit here. Any other value lets the loop go on
            // to the next column.
            if (column.getUseOptimalWidth() == 2)
                return true;
        }

        return false;
    }

    private OdfStyleRegistry styles;
    private TableStyleInfo tableStyle;
    private MasterPage masterPage;
    private TableColumnList columns = new TableColumnList();
    private ArrayList<ShapeContainer> rows = new ArrayList<ShapeContainer>();
    private ShapeContainer currentRow;
}
