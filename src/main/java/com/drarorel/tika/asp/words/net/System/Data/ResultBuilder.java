/*
 * Static helpers behind the row collection. They work on the collection's backing list and keep
 * each row's row index equal to its list position after every insert or removal. Adding goes
 * through insertRow, which validates the row, runs the table's constraint check and only then
 * changes the list and marks the row added. Deleting either removes the row or only marks it,
 * depending on its state. Each find builds a fresh sort index over the table.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.util.ArrayList;

/**
 * The row operations of a {@link DataRowCollection}: adding and inserting (checked against the
 * table's constraints first), removing, deleting and finding rows by key values. Each row keeps
 * its position in the collection as its row index.
 */
final class ResultBuilder {
	private ResultBuilder() {
	}

	static void addRow(DataTable table, ArrayList<DataRow> rows, DataRow row)
			throws ConstraintException, InvalidConstraintException {
		insertRow(table, rows, row, rows.size());
	}

	/**
	 * The row must have been created for this table and not be in its rows yet. It is checked
	 * against the constraints before it is added, so a row that breaks one is not added. A
	 * position past the end adds the row at the end.
	 */
	static void insertRow(DataTable table, ArrayList<DataRow> rows, DataRow row, int pos)
			throws ConstraintException, InvalidConstraintException {
		if (row == null)
			throw new NullPointerException("row");
		if (row.getTable() != table)
			throw new IllegalArgumentException("This row already belongs to another table.");
		if (rows.contains(row))
			throw new IllegalArgumentException("This row already belongs to this table.");
		if (pos < 0)
			throw new IndexOutOfBoundsException("The row insert position " + pos + " is invalid.");

		// Runs before the list is touched, so a constraint exception leaves the rows unchanged.
		// The row is checked while it is not yet among them.
		table.onDataRowChanged(row);

		// Clamping: with three rows, position 10 becomes 3, which is the end.
		int index = Math.min(pos, rows.size());
		rows.add(index, row);
		row.setRowState(DataRowState.ADDED);
		// Only rows from the insert position onward have moved, so renumbering starts there.
		renumber(rows, index);
	}

	/**
	 * Takes the row at the index out of the collection; it becomes detached.
	 */
	static void removeRowAt(DataTable table, ArrayList<DataRow> rows, int index) {
		DataRow row = rows.remove(index);
		// Rows after the removed one shift down one place and get their new indexes.
		row.setRowState(DataRowState.DETACHED);
		renumber(rows, index);
	}

	/**
	 * A row added since it was created is taken out of the table; any other row of the table
	 * stays and is marked deleted, so finds and unique checks skip it.
	 */
	static void deleteRow(DataTable table, DataRow row) {
		switch (row.getRowState()) {
		case DataRowState.DETACHED:
			throw new IllegalStateException("The row is not in the table.");
		case DataRowState.DELETED:
			throw new IllegalStateException("The row is already deleted.");
		case DataRowState.ADDED:
			// Goes through the table's own collection by the row's index, which renumber keeps
			// equal to its list position.
			table.getRows().removeAt(row.getRowIndex());
			break;
		default:
			// The row stays in the list with its index, so it still counts in the collection's
			// size and is visited by any loop that does not check the state.
			row.setRowState(DataRowState.DELETED);
			break;
		}
	}

	/**
	 * The first row whose primary key columns hold the key values, in key column order; null when
	 * none does. Deleted rows are not found.
	 */
	static DataRow findByPrimaryKey(DataTable table, Object[] keys) {
		// A new DataKey and sort index are built on every call, so each find sorts all the rows
		// that are not deleted before searching.
		return first(new DataKey(table.getPrimaryKey(), false).getSortIndex().findRows(keys));
	}

	/**
	 * The first row whose leading columns hold the values: the first value is compared with the
	 * first column, the second with the second, and so on. Null when no row matches or there are
	 * more values than columns.
	 */
	static DataRow findByValues(DataTable table, Object[] keys) {
		if (keys.length > table.getColumns().getCount())
			return null;

		// For example, keys {5, "x"} search the first column for 5 and the second for "x".
		DataColumn[] columns = new DataColumn[keys.length];
		for (int i = 0; i < keys.length; i++)
			columns[i] = table.getColumns().get(i);

		return first(new DataKey(columns, false).getSortIndex().findRows(keys));
	}

	private static DataRow first(DataRow[] found) {
		return found.length > 0 ? found[0] : null;
	}

	/**
	 * Every row from the given position to the end gets its list position as its index.
	 */
	private static void renumber(ArrayList<DataRow> rows, int from) {
		for (int i = from; i < rows.size(); i++)
			rows.get(i).setRowIndex(i);
	}
}
