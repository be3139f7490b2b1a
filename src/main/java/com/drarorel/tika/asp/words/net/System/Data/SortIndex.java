/*
 * Copies the table's rows that are not deleted, sorts them once in the constructor by the sort
 * columns, and answers equality lookups by binary search on that order. Sorting and searching
 * share compareRow, which compares a row against an array of key values, so the comparator first
 * turns its second row into such an array. Rows added, deleted or changed later are not seen until
 * a new index is built.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The rows of a table ordered by a list of sort columns, for finding the rows whose values in
 * those columns equal a set of key values. The order is taken when the index is built; deleted
 * rows are left out.
 */
public class SortIndex {

	public SortIndex(DataTable table, SortColumn[] columns) {
		this.columns = columns.clone();
		this.rows = new ArrayList<DataRow>();
		for (DataRow row : table.getRows()) {
			if (row.getRowState() != DataRowState.DELETED) {
				this.rows.add(row);
			}
		}
		this.rows.sort(new Comparator<DataRow>() {
			@Override
			public int compare(DataRow a, DataRow b) {
				// Both sorting and searching go through the same compare, so they always agree on
				// the order.
				return compareRow(a, keyValues(b));
			}
		});
	}

	/**
	 * The rows whose sort-column values equal keyValues, one value per sort column, in index
	 * order. Null and DBNull count as the same value.
	 */
	public DataRow[] findRows(Object[] keyValues) {
		// Binary search for the first row not below the key, then collect the equal run.
		int low = 0;
		int high = rows.size();
		while (low < high) {
			// The unsigned shift keeps the midpoint correct even when low + high overflows int.
			int mid = (low + high) >>> 1;
			// Lower bound. With sorted keys 1, 3, 3, 5 and key 3, low ends at 1, and the loop
			// below collects the rows at 1 and 2.
			if (compareRow(rows.get(mid), keyValues) < 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		ArrayList<DataRow> found = new ArrayList<DataRow>();
		// Equal rows sit next to each other because the list was sorted by this same comparison,
		// so the scan stops at the first row that differs.
		for (int i = low; i < rows.size() && compareRow(rows.get(i), keyValues) == 0; i++) {
			found.add(rows.get(i));
		}
		return found.toArray(new DataRow[0]);
	}

	public int getCount() {
		return rows.size();
	}

	private Object[] keyValues(DataRow row) {
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = row.get(columns[i].getColumn());
		}
		return values;
	}

	/**
	 * Compares the row's sort-column values with the key values, column by column; a descending
	 * column reverses its result.
	 */
	private int compareRow(DataRow row, Object[] keyValues) {
		for (int i = 0; i < columns.length; i++) {
			int result = compareValues(row.get(columns[i].getColumn()), keyValues[i]);
			if (result != 0) {
				// For example, descending order on a column holding 2 and 5 puts 5 first.
				return columns[i].isDescending() ? -result : result;
			}
		}
		return 0;
	}

	/**
	 * Null and DBNull sort before every other value. Values of one comparable type compare by
	 * their natural order, numbers of different types by their double value, anything else by
	 * its text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		boolean aNull = a == null || a == DBNull.Value;
		boolean bNull = b == null || b == DBNull.Value;
		if (aNull || bNull) {
			// Two nulls are equal, and a null against a value gives -1 or 1 depending on the side.
			return aNull == bNull ? 0 : (aNull ? -1 : 1);
		}
		// Requiring the same class sends Integer 2 against Long 2 to the number branch, where
		// compareTo would throw ClassCastException.
		if (a.getClass() == b.getClass() && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}
		if (a instanceof Number && b instanceof Number) {
			// Integer 2 and Double 2.0 both compare as 2.0, so they are equal.
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		// Text comparison: the String "10" against Integer 9 compares "10" with "9", so "10" sorts
		// first.
		return a.toString().compareTo(b.toString());
	}

	private final SortColumn[] columns;
	private final ArrayList<DataRow> rows;
}
