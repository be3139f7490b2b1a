package tika.words;

import tika.words.internal.IntList2;
import tika.words.internal.SparseArray;

/*
 * Lays out cells on a grid of columns.
 */
final class GridLayout
{
    /*
     * Creates a GridLayout.
     */
    GridLayout(Table table)
    {
        this(table, false);
    }

    GridLayout(Table table, boolean forceCellSpacing)
    {
        // The flag becomes the mode passed to every fetchAttr call, so all row and cell values
        // this layout reads use the same setting.
        mCompatMode = forceCellSpacing ? 1 : 0;
        buildColumns(table);
    }

    /*
     * Collects every distinct cell boundary of the table; the gaps between
     * consecutive boundaries become the grid columns.
     */
    private void buildColumns(Table table)
    {
        SparseArray<Object> allPositions = new SparseArray<Object>();
        // Position 0 is always a boundary, so the first column starts at 0 even when every row
        // starts further right.
        allPositions.set(0, null);

        Row row = table.getFirstRow();
        while (row != null)
        {
            CellCollection cells = row.getCells();
            int rowLeft = (Integer)row.getRowProps().fetchAttr(4250, mCompatMode);
            // Positions are keys, so a boundary shared by several rows or cells is stored once.
            // The column widths below rely on keyAt returning keys in ascending order.
            allPositions.set(rowLeft, null);

            int left = rowLeft;
            for (Cell cell : cells)
            {
                // Cell edges accumulate from the row start. For example, a row at 0 with cells 100
                // and 200 adds boundaries 100 and 300.
                left += ((Integer) cell.getCellAttrs().fetchAttr(3010, mCompatMode)).intValue();
                allPositions.set(left, null);
            }

            row = (Row) row.getNextCompositeNode();
        }

        // There is one column fewer than there are boundaries. When only the 0 boundary exists,
        // there are no columns.
        int colCount = Math.max(allPositions.getCount() - 1, 0);
        mColumnWidths = new int[colCount];
        for (int i = 0; i < mColumnWidths.length; i++)
        {
            // For example, boundaries 0, 100 and 300 give column widths 100 and 200.
            int width = allPositions.keyAt(i + 1) - allPositions.keyAt(i);
            mColumnWidths[i] = width;
        }
    }

    /*
     * Lays out the supplied row.
     */
    final void layoutRow(Row row)
    {
        // reset
        mCellIndex = 0;

        // Determine the first column used for this row. To do so, accumulate
        // column widths until we reach the specified horizontal offset.
        int column = 0;
        mRowWidth = (Integer)row.getRowProps().fetchAttr(4250, mCompatMode);
        // This stops at the first column whose summed left edge reaches the row start, or at the
        // end of the grid. For example, with widths 100 and 200, a row at 100 starts at column 1.
        for (int left = 0; left < mRowWidth && column < mColumnWidths.length; column++)
        {
            left += mColumnWidths[column];
        }
        mFirstColumn = column;

        // Determine the column span of each cell in this row. The span is
        // the number of columns after and including the current starting
        // column which the cell overlaps, counting columns by their width.
        CellCollection cells = row.getCells();
        mCellWidths = new int[cells.getCount()];
        for (int i = 0; i < cells.getCount(); i++)
        {
            Cell cell = cells.get(i);
            int cellWidth = ((Integer) cell.getCellAttrs().fetchAttr((int) 3010, mCompatMode)).intValue();
            // Each cell starts where the previous one ended, so the spans are taken from the grid
            // in cell order.
            int span = countSpanned(column, cellWidth);
            mCellWidths[i] = span;
            column += span;
        }

        // Store the number of columns left unused by this row. The trailing
        // value read from the row is only kept while such columns remain.
        mLeadingOffset = (Integer)row.getRowProps().fetchAttr((int) 4260, mCompatMode);
        // This is never negative, because both loops stop at the end of the grid.
        mRemainingColumns = mColumnWidths.length - column;
        if (mRemainingColumns == 0)
        {
            mLeadingOffset = 0;
        }
    }

    /*
     * Returns the number of grid columns, starting at startIndex, which are
     * covered by a cell of the given width.
     */
    private int countSpanned(int startIndex, int length)
    {
        int currentIndex = startIndex;
        int cellWidth = 0;
        // The loop stops once 1 or less remains, so a cell of width 0 or 1 spans no columns. A
        // cell wider than the rest of the grid is cut off at the last column.
        while (length > 1 && currentIndex < mColumnWidths.length)
        {
            length -= mColumnWidths[currentIndex];
            currentIndex++;
            cellWidth++;
        }
        return cellWidth;
    }

    /*
     * Returns the widths of all grid columns.
     */
    final int[] getColumnWidths()
    {
        // This is the internal array itself, so changes made by a caller show up in this layout.
        return mColumnWidths;
    }

    /*
     * Returns the span of the next cell, in columns.
     */
    final int nextCellWidth()
    {
        // Call this only after layoutRow, and at most once per cell. Check isLastCell first,
        // because reading past the last cell throws.
        return mCellWidths[mCellIndex++];
    }

    final boolean isLastCell()
    {
        // This returns false until a row has been laid out.
        return mCellWidths != null && mCellIndex >= mCellWidths.length;
    }

    /*
     * Returns the zero-based index of the first column for the current row.
     */
    final int getFirstColumn()
    {
        return mFirstColumn;
    }

    /*
     * Returns the horizontal location of the current row.
     */
    final int getRowWidth()
    {
        return mRowWidth;
    }

    /*
     * Returns the number of columns remaining beyond the last cell.
     */
    final int getRemainingColumns()
    {
        return mRemainingColumns;
    }

    /*
     * Returns the trailing value of the current row, or 0 when the row
     * leaves no columns unused.
     */
    final int getLeadingOffset()
    {
        return mLeadingOffset;
    }

    /*
     * Outputs the current column widths as a new IntList2.
     */
    final IntList2 toColumnWidths()
    {
        IntList2 result = new IntList2(mColumnWidths.length);
        int[] widths = mColumnWidths;
        int length = widths.length;
        for (int i = 0; i < length; i++)
        {
            result.add(widths[i]);
        }
        return result;
    }

    private int[] mColumnWidths;
    private int[] mCellWidths;
    private int mFirstColumn;
    private int mRowWidth;
    private int mRemainingColumns;
    private int mLeadingOffset;
    private int mCellIndex;
    private int mCompatMode;
}
