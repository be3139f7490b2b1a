/*
 * Supplies visitor callbacks for tables, rows and cells, each returning CONTINUE so the traversal
 * always goes on into the children. The start callbacks repair the structure before the children
 * are visited.
 */
package com.drarorel.tika.asp.words;

/**
 * Completes the tables of a document part while it is saved: every table has a row, every row a
 * cell and every cell a paragraph, as the saved formats require. A row without cells is reported
 * to the warning callback. The save flags of the format are taken for the same shape as the other
 * save processors; no table rule here depends on them.
 */
final class TableProcessor
{
    /**
     * saveFlags is accepted but not stored; only the callback is kept.
     */
    TableProcessor(int saveFlags, IWarningCallback callback)
    {
        this.callback = callback;
    }

    final int visitTableStart(Table table) throws Exception
    {
        // Runs at the start of the table, so the rows it guarantees are in place before the row
        // callbacks are reached.
        table.ensureMinimum();
        return VisitorAction.CONTINUE;
    }

    final int visitTableEnd(Table table)
    {
        return VisitorAction.CONTINUE;
    }

    final int visitRowStart(Row row)
    {
        // Only a warning with code 17 is issued; the empty row is left in place and visiting
        // continues.
        if (row.getFirstCell() == null)
            NodeUtils.warn(callback, 17, "Table row without cells.");
        return VisitorAction.CONTINUE;
    }

    final int visitRowEnd(Row row)
    {
        return VisitorAction.CONTINUE;
    }

    final int visitCellStart(Cell cell) throws Exception
    {
        cell.ensureMinimum();
        return VisitorAction.CONTINUE;
    }

    private final IWarningCallback callback;
}
