/*
 * Tells whether a row repeats another row's values in a fixed set of columns, scanning all of the
 * table's rows on each call rather than keeping a stored index. The column array is cloned, so
 * later changes to the caller's array do not change the key.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The rows of a table keyed by their values in a set of columns, for finding rows that repeat a
 * unique key. Deleted rows are not part of the index. Null and DBNull count as the same value.
 */
public final class RowIndex {

	public RowIndex(DataTable table, DataColumn[] columns) {
		this.table = table;
		this.columns = columns.clone();
	}

	/**
	 * The values of row in the index columns, by column, when another row of the table has the same
	 * values in all of them; an empty map when the row's key is unique.
	 */
	public Map<DataColumn, Object> findDuplicates(DataRow row) {
		Map<DataColumn, Object> duplicate = new LinkedHashMap<DataColumn, Object>();
		for (DataRow other : table.getRows()) {
			// The row itself is skipped, so it may be checked whether or not it is already in the
			// table.
			if (other == row || other.getRowState() == DataRowState.DELETED) {
				continue;
			}
			if (sameKey(row, other)) {
				for (DataColumn column : columns) {
					duplicate.put(column, row.get(column));
				}
				// Only the first match matters, and the map holds the checked row's own values.
				break;
			}
		}
		return duplicate;
	}

	private boolean sameKey(DataRow row, DataRow other) {
		for (DataColumn column : columns) {
			// normalize lets null in one row match DBNull in the other, so the keys (1, null) and
			// (1, DBNull) are duplicates.
			if (!Objects.equals(normalize(row.get(column)), normalize(other.get(column)))) {
				return false;
			}
		}
		return true;
	}

	private static Object normalize(Object value) {
		return value == DBNull.Value ? null : value;
	}

	private final DataTable table;
	private final DataColumn[] columns;
}
