/*
 * Holds a copied array of columns and a primary-key flag; its table is the table of its first
 * column. When the constraint is added to a collection, addToConstraintCollectionSetup checks that
 * there are columns and that all of them belong to that collection's table. Then, if enforcement
 * applies, it scans the existing rows for a repeated key and refuses the constraint when it finds
 * one. Equality and hashing use only the columns.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Requires the values of its columns to be unique over the rows of their table. A primary-key
 * constraint also becomes the table's primary key when it is added to the table's constraints.
 */
public class UniqueConstraint extends Constraint {

	/**
	 * @param columns      The columns whose combined values must be unique. The array is copied.
	 * @param isPrimaryKey Whether the columns form the table's primary key.
	 */
	public UniqueConstraint(DataColumn[] columns, boolean isPrimaryKey) {
		this(null, columns, isPrimaryKey);
	}

	public UniqueConstraint(String name, DataColumn[] columns, boolean isPrimaryKey) {
		this.setConstraintName(name);
		// A null array throws NullPointerException here, as in ForeignKeyConstraint.
		this.columns = new DataColumn[columns.length];
		// The copy means later changes to the caller's array leave this constraint alone.
		// getColumns, though, hands out this copy itself.
		System.arraycopy(columns, 0, this.columns, 0, columns.length);
		this.primaryKey = isPrimaryKey;
	}

	public UniqueConstraint(DataColumn column) {
		// A single-column constraint made this way is never a primary key.
		this(new DataColumn[] { column }, false);
	}

	/**
	 * The columns of this constraint.
	 */
	public DataColumn[] getColumns() {
		return this.columns;
	}

	/**
	 * Whether this constraint is the table's primary key.
	 */
	public boolean isPrimaryKey() {
		return this.primaryKey;
	}

	/**
	 * The table of the first column.
	 */
	public DataTable getTable() {
		// Whether all columns share one table is checked only when the constraint is added to a
		// collection, so before that the first column alone decides.
		if (columns != null && columns.length > 0)
			return columns[0].getTable();
		else
			throw new UnsupportedOperationException(
					"Property not accessible because 'Object reference not set to an instance of an object'");
	}

	/**
	 * The unique constraint of the collection that has the same column set, or null.
	 */
	public static UniqueConstraint findByColumns(ConstraintCollection collection, DataColumn[] columns) {
		for (Constraint c : collection) {
			if (c instanceof UniqueConstraint) {
				UniqueConstraint uk = (UniqueConstraint) c;
				// The first matching unique constraint in collection order is returned.
				if (DataColumn.areColumnSetsTheSame(uk.getColumns(), columns))
					return uk;
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		// XOR keeps the code independent of the column order, like equals.
		int code = 0x20;
		// With columns A and B the code is 0x20 ^ hash(A) ^ hash(B), the same as for B and A.
		for (DataColumn column : this.columns)
			code ^= column.hashCode();
		return code;
	}

	@Override
	public boolean equals(Object key) {
		// Null and objects of other types give false.
		UniqueConstraint other = key instanceof UniqueConstraint ? (UniqueConstraint) key : null;
		if (other == null)
			return false;

		// Equality compares only the column sets. Name and primary-key flag are ignored.
		return DataColumn.areColumnSetsTheSame(this.getColumns(), other.getColumns());
	}

	@Override
	void addToConstraintCollectionSetup(ConstraintCollection collection)
			throws DataException, InvalidConstraintException {
		// This is checked here, not in the constructor, so a constraint with no columns can be
		// created but not added.
		if (this.columns.length == 0)
			throw new IllegalArgumentException("Columns can't be zero length.");

		// Every column must belong to the table of the collection.
		for (DataColumn column : this.columns) {
			// The first bad column fails the add before any row is read.
			if (column == null)
				throw new IllegalArgumentException();
			if (column.getTable() == null)
				throw new IllegalArgumentException("All columns must belong to a table. ColumnName: "
						+ column.getColumnName() + " does not belong to a table.");
			if (column.getTable() != collection.getTable())
				throw new DataException("This constraint cannot be added since the column "
						+ column.getColumnName() + " doesn't belong to table "
						+ collection.getTable().getTableName() + ".");
		}

		// Existing rows are checked only when constraints are enforced: the DataSet's setting
		// applies if there is one, otherwise the table's own.
		DataTable table = collection.getTable();
		// When there is a data set, its flag alone decides, even if the table's own flag differs.
		if ((table.getDataSet() != null && table.getDataSet().getEnforceConstraints())
				|| (table.getDataSet() == null && table.getEnforceConstraints())) {
			if (hasDuplicateRows(table))
				throw new InvalidConstraintException(
						"These columns don't currently have unique values.");
		}
	}

	private boolean hasDuplicateRows(DataTable table) {
		// Each key is a list of the row's values, so the set compares keys with the lists'
		// element-wise equals and hashCode. Two rows with null in the same column therefore count
		// as equal.
		HashSet<List<Object>> keys = new HashSet<List<Object>>();
		for (DataRow row : table.getRows()) {
			// Deleted rows (state 8) are skipped.
			if (row.getRowState() == 8)
				continue;

			Object[] values = new Object[this.columns.length];
			for (int i = 0; i < this.columns.length; i++)
				values[i] = row.get(this.columns[i]);

			// add returns false when an equal key is already present: for the rows (1, "a") and
			// (1, "a"), the scan stops at the second.
			if (!keys.add(new ArrayList<Object>(Arrays.asList(values))))
				return true;
		}
		return false;
	}

	private DataColumn[] columns;
	private boolean primaryKey;
}
