package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntList2;

/**
 * Represents the table grid and allows the content of rows to be checked against it.
 */
final class TableGrid {
    /**
     * Column widths identified from the content.
     */
    private int[] columnWidths;
    /**
     * Number of grid columns spanned by each cell of the loaded row.
     */
    private int[] cellWidths;
    private int startColumn;
    private int rowIndent;
    private int trailingColumns;
    private int trailingIndent;
    private int cellIndex;
    private int flagValue;


    TableGrid(Table table) {
        this(table, false);
    }

    TableGrid(Table table, boolean enableExtraWhiteSpaceWorkaround) {
        this.flagValue = enableExtraWhiteSpaceWorkaround ? 1 : 0;
        buildGrid(table);
    }

    /**
     * Grid columns are the gaps between the distinct positions where any row starts or any cell
     * ends. Example: rows with cells 100, 150 and with one cell 250 give boundaries 0, 100, 250
     * and widths 100, 150.
     */
    private void buildGrid(Table table) {
        // Collect the boundaries of the table grid.
        IntKeyMap<Void> boundaries = new IntKeyMap<>();

        // Zero is always a boundary, so the first column starts at the left edge even if every row
        // is indented.
        boundaries.set(0, null);

        for (Row row = table.getFirstRow(); row != null; row = (Row)row.getNextCompositeNode()) {
            CellCollection cells = row.getCells();
            int column;

            column = (Integer) row.getRowProperties().fetchAttr(4250, this.flagValue);

            boundaries.set(column, null);

            for (Cell cell : cells) {
                column += (Integer) cell.getCellAttributes().getValueOrDefault(3010, this.flagValue);
                boundaries.set(column, null);
            }
        }

        columnWidths = new int[Math.max(boundaries.getCount() - 1, 0)];

        for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] = boundaries.getKeyAt(i + 1) - boundaries.getKeyAt(i);
        }
    }

    final void loadRow(Row row) {
        cellIndex = 0;
        rowIndent = (Integer) row.getRowProperties().fetchAttr(4250, this.flagValue);

        int position = 0;
        int column = 0;
        // Skips whole columns until the indent is covered; with widths 100, 150 and indent 100 the
        // row starts at column 1.
        while ((position < rowIndent) && (column < columnWidths.length)) {
            position += columnWidths[column];
            column++;
        }

        startColumn = column;

        CellCollection cells = row.getCells();

        cellWidths = new int[cells.getCount()];

        for (int i = 0; i < cells.getCount(); i++) {
            int cellWidth = countSpannedColumns(column, (Integer) cells.get(i).getCellAttributes().getValueOrDefault(3010, this.flagValue));
            cellWidths[i] = cellWidth;
            column += cellWidth;
        }

        trailingIndent = (Integer) row.getRowProperties().fetchAttr(4260, this.flagValue);
        // Never negative, since spanning stops at the grid's end.
        trailingColumns = columnWidths.length - column;

        if (trailingColumns == 0)
            trailingIndent = 0;
    }

    /**
     * Computes how many columns the next cell spans in the defined grid.
     */
    private int countSpannedColumns(int startColumn, int cellWidth) {
        // Consumes columns until at most 1 unit is left, so width 250 over columns 100, 150 spans
        // 2; width 0 or 1 spans none, and the count stops at the grid's end.
        int i = 0;

        while ((cellWidth > 1) && (startColumn < columnWidths.length)) {
            cellWidth -= columnWidths[startColumn];
            startColumn++;
            i++;
        }

        return i;
    }

    /**
     * Gets the widths of the columns defined by the actual content.
     */
    final int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Gets the number of grid columns spanned by the next cell.
     */
    final int nextCellWidth() {
        // Calling past the last cell, or before any loadRow, throws.
        return cellWidths[cellIndex++];
    }

    /**
     * Gets value indicating whether the end of the row was reached.
     */
    final boolean isLastCell() {
        return (cellWidths != null && cellIndex >= cellWidths.length);
    }

    /**
     * Gets the grid column at which the row starts.
     */
    final int getStartColumn() {
        return startColumn;
    }

    /**
     * Gets the indent before the first cell of the row.
     */
    final int getRowIndent() {
        return rowIndent;
    }

    /**
     * Gets number of columns missing after the last cell in the row.
     */
    final int getTrailingColumns() {
        return trailingColumns;
    }

    /**
     * Gets spacing after the last cell; zero when no columns are missing after it.
     */
    final int getTrailingIndent() {
        return trailingIndent;
    }

    /**
     * Returns the column widths as a list.
     */
    final IntList2 toWidthList() {
        IntList2 widths = new IntList2(columnWidths.length);

        for (int width : columnWidths)
            widths.add(width);

        return widths;
    }
}
