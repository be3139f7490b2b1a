/*
 * Walks tables for a writer by keeping a stack of grid layouts, one per table being walked, each
 * with a row cursor and a cell cursor. beginTable pushes a layout and endTable pops it.
 * processRow, endRow, processCell and advanceCell move the cursors and call the abstract start and
 * end hooks. Pad cells in the grid are written as an empty cell end and start pair. When nested
 * tracking is on, a row or cell whose table is not on top of the stack gets a new layout pushed,
 * with its cursor moved to that row or cell.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

abstract class AbstractTableWalker
{
	/**
	 * With nestedTables false, rows and cells never push a layout, so only beginTable adds to the
	 * stack.
	 */
	protected AbstractTableWalker(boolean nestedTables)
	{
		mTrackNested = nestedTables;
		mTableStates = new ObjectStack<TableGridLayout>();
	}

	/**
	 * The layout is pushed and rewound before onTableStart runs, so the hook already sees this
	 * table as the current state.
	 */
	final void beginTable(Table table) throws Exception
	{
		pushTableState(table);
		currentTableState().resetRowCursor();
		onTableStart(table);
	}

	final void endTable(Table table) throws Exception
	{
		// The hook runs before the pop, so it can still read this table's layout.
		onTableEnd(table);
		mTableStates.pop();
	}

	final void processRow(Row row) throws Exception
	{
		// A row from a table other than the current one gets its own layout, with the row cursor
		// placed on this row.
		if (startsNewTable(row))
			popRowState(row);
		onRowStart();
		currentTableState().resetCellCursor();
		// Leading pad cells are written before the row's first real cell. Each one is an end and
		// start pair, and the cursor moves past it.
		while (currentTableState().getCurrentCell() != null && currentTableState().getCurrentCell().isPadding())
		{
			onCellEnd();
			onCellStart();
			currentTableState().nextCell();
		}
	}

	final void endRow(Row row) throws Exception
	{
		// Only pad cells may remain at the end of a row. Any real cell still under the cursor
		// throws IllegalStateException.
		while (currentTableState().getCurrentCell() != null)
		{
			if (currentTableState().getCurrentCell().isPadding())
			{
				onCellEnd();
				onCellStart();
				currentTableState().nextCell();
				continue;
			}
			throw new IllegalStateException("Expected pad cells only.");
		}
		onRowEnd();
		currentTableState().nextRow();
	}

	final void processCell(Cell cell) throws Exception
	{
		// processCell runs the same nested-table check as processRow and, on a switch, also moves
		// the cell cursor onto this cell.
		if (shouldProcessCell(cell))
			popCellState(cell);
		onCellEnd();
	}

	final void advanceCell() throws Exception
	{
		onCellStart();
		currentTableState().nextCell();
	}

	/**
	 * Grid widths are divided by 20 to get points. For example, 1440 gives 72.0.
	 */
	protected final double getWidthPoints(int gridColumn)
	{
		return currentTableState().getColumnWidth(gridColumn) / 20.0D;
	}

	protected abstract void onTableStart(Table table) throws Exception;

	protected abstract void onRowStart() throws Exception;

	protected abstract void onRowEnd() throws Exception;

	protected abstract void onTableEnd(Table table) throws Exception;

	protected abstract void onCellStart() throws Exception;

	protected abstract void onCellEnd() throws Exception;

	private boolean startsNewTable(Row row)
	{
		Table row_table = row.getParentTable();
		// The table is compared by reference. This is true only in nested mode, and only when no
		// layout exists or the top layout belongs to another table.
		return (mTrackNested && (!hasTableState() || currentTableState().getTable() != row.getParentTable()));
	}

	private void popRowState(Row row)
	{
		Table rowTbl = row.getParentTable();
		TableGridLayout currentState;
		currentState = pushTableState(row.getParentTable());
		currentState.resetRowCursor();
		// The row cursor starts at the first row and steps forward until it reaches this row's
		// grid entry. If the row is absent, the cursor ends on null.
		while (currentState.getCurrentRow() != null && currentState.getCurrentRow().getRow() != row)
			currentState.nextRow();
		currentState.getCurrentRow();
	}

	private boolean shouldProcessCell(Cell cell)
	{
		Table cellTbl = cell.getParentRow().getParentTable();
		if (mTrackNested)
			return (!hasTableState() || currentTableState().getTable() != cell.getParentRow().getParentTable());
		return false;
	}

	private void popCellState(Cell thisCell)
	{
		Row cellRow = thisCell.getParentRow();
		popRowState(thisCell.getParentRow());
		currentTableState().resetCellCursor();
		// The cell cursor moves forward the same way until it reaches the grid entry of thisCell.
		while (currentTableState().getCurrentCell() != null && currentTableState().getCurrentCell().getCell() != thisCell)
			currentTableState().nextCell();
		currentTableState().getCurrentCell();
	}

	private TableGridLayout pushTableState(Table table)
	{
		TableGridLayout s = new TableGridLayout(table, 1);
		mTableStates.push(s);
		return s;
	}

	final boolean hasTableState()
	{
		return (mTableStates.size() != 0);
	}

	protected final TableGridLayout currentTableState()
	{
		mTableStates.size();
		return mTableStates.peek();
	}

	private ObjectStack<TableGridLayout> mTableStates;

	private boolean mTrackNested;
}
