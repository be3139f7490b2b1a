package tika.words;

import tika.words.internal.ArrayStack;

/**
 * Walks tables row by row and cell by cell, padding out missing cells so that
 * every row is complete, and calls the start/end callbacks for each of them.
 */
abstract class TableWalker {

    /**
     * With mergeCells false, rows and cells never push a catch-up grid onto the table stack.
     */
    protected TableWalker(boolean mergeCells) {
        this.mergeCells = mergeCells;
        this.tableStack = new ArrayStack<>();
    }

    /**
     * The grid must be on the stack and at its first row before onTable runs. Each call must pair
     * with endTable, which pops it.
     */
    final void processTable(Table table) throws Exception {
        TableGrid stackFrame = pushTable(table);
        stackFrame.moveToFirstRow();

        onTable(table);
    }

    final void endTable(Table table) throws Exception {
        // onTableEnd runs while this table's grid is still current.
        onTableEnd(table);
        tableStack.pop();
    }


    /**
     * With mergeCells, a row whose table is not on top of the stack pushes that table's grid and
     * seeks to the row. Leading pad cells are then emitted as empty start/end pairs.
     */
    final void processRow(Row row) throws Exception {
        // Will generate the starting columns.
        if (needsRowStart(row))
            closeRowsUntil(row);

        onRowStart();

        // pad-out missing cells
        currentTable().moveToFirstCell();

        while (currentTable().getCurrentCell() != null &&
                currentTable().getCurrentCell().isPadCell()) {

            onCellStart();
            onCellEnd();
            currentTable().moveToNextCell();
        }
    }

    /**
     * Only pad cells may remain at row end. A real cell left over throws IllegalStateException.
     * The grid then advances to the next row.
     */
    final void endRow(Row row) throws Exception {
        // Will generate the ending columns.
        while (currentTable().getCurrentCell() != null) {
            // at this point we should have pad cells only
            if (!currentTable().getCurrentCell().isPadCell())
                throw new IllegalStateException("Expected pad cells only.");

            onCellStart();
            onCellEnd();
            currentTable().moveToNextCell();
        }

        onRowEnd();
        currentTable().moveToNextRow();
    }

    final void processCell(Cell cell) throws Exception {
        if (needsCellStart(cell))
            closeCellsUntil(cell);

        onCellStart();
    }

    final void endCell() throws Exception {
        // Advancing here lets the next processCell or endRow see the following grid cell.
        onCellEnd();
        currentTable().moveToNextCell();
    }

    /** Returns the width of the given column of the current table, converted from twips to points. */
    protected final double getColumnWidthInPoints(int columnIndex) {
        // 20 twips make one point, so 1440 twips give 72.0 points.
        return currentTable().getColumnWidth(columnIndex) / 20.0;
    }

    // Called on each of the above
    protected abstract void onTable(Table table) throws Exception;
    protected abstract void onTableEnd(Table table) throws Exception;

    protected abstract void onRowStart() throws Exception;
    protected abstract void onRowEnd() throws Exception;

    protected abstract void onCellStart() throws Exception;
    protected abstract void onCellEnd() throws Exception;

    private boolean needsRowStart(Row row) {
        Table table = row.getParentTable();

        if (!mergeCells)
            return false;

        return isInTable() == false || currentTable().getTable() != row.getParentTable();
    }


    /**
     * Pushes a fresh grid for the row's table and skips rows without callbacks. The current row is
     * null if targetRow is not found.
     */
    private void closeRowsUntil(Row targetRow) {
        Table table = targetRow.getParentTable();
        TableGrid tableFrame = pushTable(table);
        tableFrame.moveToFirstRow();

        while (tableFrame.getCurrentRow() != null &&
                tableFrame.getCurrentRow().getRow() != targetRow)
            tableFrame.moveToNextRow();

        tableFrame.getCurrentRow();
    }

    private boolean needsCellStart(Cell cell) {
        Row row = cell.getParentRow();
        Table table = row.getParentTable();

        if (!mergeCells)
            return false;

        return (!isInTable() || currentTable().getTable() != cell.getParentRow().getParentTable());
    }

    /**
     * Cells before the target are skipped without start/end callbacks.
     */
    private void closeCellsUntil(Cell targetCell) {
        Row targetParentRow = targetCell.getParentRow();
        closeRowsUntil(targetParentRow);

        // At this point we're at the target row and need to pad out the columns leading to it.
        currentTable().moveToFirstCell();
        while (currentTable().getCurrentCell() != null &&
                currentTable().getCurrentCell().getCell() != targetCell) {

            currentTable().moveToNextCell();
        }
        currentTable().getCurrentCell();
    }

    private TableGrid pushTable(Table table) {
        TableGrid frame = new TableGrid(table, 1);
        tableStack.push(frame);
        return frame;
    }

    /** True, когда здесь таблица. */
    final boolean isInTable() {
        // Stack depth follows table nesting, so zero means outside any table.
        return tableStack.size() != 0;
    }

    protected final TableGrid currentTable() {
        tableStack.size();
        // Callers must be inside a table; see isInTable.
        return tableStack.peek();
    }

    private boolean mergeCells;

    private ArrayStack<TableGrid> tableStack;
}
