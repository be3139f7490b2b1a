/*
 * Identifies an ordered set of 1 to 32 distinct columns. It reads the key values from a row and
 * builds a sort index over the columns' table, which is taken from the first column.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public class DataKey {
	
	DataKey(DataColumn[] columns, boolean cloneArray) {
		if (columns == null) {
			throw new IllegalArgumentException("Columns cannot be null");
		}
		if (columns.length == 0) {
			throw new IllegalArgumentException("Columns must be present");
		}
		// Rejects a null or empty array, more than 32 columns, null entries, and the same column
		// object appearing twice (compared by reference).
		if (columns.length > 32) {
			throw new IllegalArgumentException("Key can be created using no more than 32 columns");
		}
		for (DataColumn column : columns) {
			if (column == null) {
				throw new IllegalArgumentException("column cannot be null");
			}
		}

		// check for duplicate columns
		for (int i=0; i < columns.length; i++) {
			for (int j=0; j < i; j++) {
				if (columns[i] == columns[j]) {
					throw new IllegalArgumentException("Key cannot contain duplicate columns. see " + 
                        columns[i].getColumnName());
				}
			}
		}
		// The array is copied so that later changes to the caller's array do not alter the key.
		this.columns = new DataColumn[columns.length];
        System.arraycopy(columns, 0, this.columns, 0, columns.length);
	}

	public Object[] getKeyValues(DataRow dataRow) {
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = dataRow.get(columns[i]);
		}
		return values;
	}

	 public SortIndex getSortIndex() {
		 // Builds a new SortIndex on each call, with one SortColumn per key column in key order.
		 SortColumn[] sortColumns = toSortColumns();
		 return new SortIndex(this.columns[0].getTable(), sortColumns);
	 }
	 
	 private SortColumn[] toSortColumns() {
		 SortColumn[] sortColumns = new SortColumn[this.columns.length];		 
		 for (int i = 0; i < this.columns.length; i++) {			 
			 sortColumns[i] = new SortColumn(this.columns[i], false);			 
		 }
		 return sortColumns;
	 }
	 
	 public DataTable getTable() {
		 return columns[0].getTable();
	 }
	 
	private final DataColumn[] columns;
}
