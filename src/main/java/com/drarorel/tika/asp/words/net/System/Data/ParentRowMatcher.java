/*
 * A static helper that scans the parent table's rows one by one, skips deleted ones and reports
 * whether any has the child row's values in the paired columns. It builds no index, so the cost
 * grows with the number of parent rows.
 */
package com.drarorel.tika.asp.words.net.System.Data;

/**
 * Checks foreign keys: whether a parent table holds the row a child row refers to.
 */
final class ParentRowMatcher {
	private ParentRowMatcher() {
	}

	/**
	 * True when a row of the parent table that is not deleted has, in its parent columns, the
	 * values the child row has in its child columns (compared pairwise, in order).
	 */
	static boolean containsParentRow(DataTable parentTable, DataColumn[] parentColumns,
			DataColumn[] childColumns, DataRow childRow) {
		for (DataRow parentRow : parentTable.getRows()) {
			if (parentRow.getRowState() == DataRowState.DELETED) {
				continue;
			}

			boolean matches = true;
			// The loop stops at the first mismatch, and Objects.equals lets two nulls match. With
			// no columns at all, the first row that is not deleted matches.
			for (int i = 0; i < parentColumns.length && matches; i++) {
				matches = java.util.Objects.equals(parentRow.get(parentColumns[i]), childRow.get(childColumns[i]));
			}

			if (matches) {
				return true;
			}
		}

		return false;
	}
}
