/*
 * Walks a table row by row, upward for direction 0 and downward for direction 1, landing in each
 * row on the first cell whose running width reaches the running width of the starting cell. That
 * target width is computed once, at construction. When a row has no such cell and lies next to the
 * range's table row, the cursor moves to the range's column in that row and then stops for good.
 */
package tika.words;

/**
 * Moves through the rows of a table to the cell that covers the same
 * accumulated column width as the starting cell.
 */
final class ColumnWidthCursor extends CellIterator
{
    ColumnWidthCursor(ValueLookup locator)
    {
        super(locator);

        // Any direction other than 0 or 1 throws, so step is always either -1 or 1.
        switch (locator.getDirection()) {
            case 0:
                step = -1;
                break;

            case 1:
                step = 1;
                break;

            default:
                throwUnknownDirection();
                break;
        }

        targetWidth = sumCellWidths(enumerator.getCell());
    }

    private int step;
    private double targetWidth;
    /**
     * Set once the fallback has run; after that, moveToNextCell always returns false.
     */
    private boolean finished;

    private static double sumCellWidths(Cell cell)
    {
        double totalWidth = 0;
        Row row = cell.getParentRow();

        // The bound is inclusive: widths 100 and 200, with the cell in column 1, give a target of
        // 300.
        for (int i = 0; i <= cell.getColumn(); i++)
        {
            totalWidth += row.getCells().get(i).getCellFormat().getWidth();
        }

        return totalWidth;
    }

    @Override
    protected final boolean moveToNextCell()
    {
        if(finished) return false;
        boolean result = false;

        // result is false when the row move fails and true when a matching cell is found;
        // otherwise the fallback below decides it.
        if ((result = enumerator.moveRows(step)) && !(result = findCellAtWidth()))
        {
            if (Math.abs(enumerator.getRow() - range.getTable().getRow()) == 1)
            {
                enumerator.setColumn(0);

                result = enumerator.moveColumns(range.getTable().getColumn());
                finished = true;
            }
        }

        return result;
    }

    private boolean findCellAtWidth()
    {
        Cell cell = range.getTable().getCell();
        CellCollection cells = cell.getParentRow().getParentTable().getRows().get(enumerator.getRow()).getCells();
        double cumWidth = 0;
        boolean result = false;

        for (int i = 0; i < cells.getCount(); i++)
        {
            cumWidth += cells.get(i).getCellFormat().getWidth();

            // The 1e-13 slack absorbs floating-point rounding in the sums; a target of 300 in a
            // row of 150, 150 and 100 stops at column 1.
            if (cumWidth >= targetWidth - 1e-13)
            {
                result = true;
                enumerator = new CellLocation(cells.get(i));
                break;
            }
        }

        return result;
    }

}
