/*
 * Links parent columns in one table to child columns in a table of the same DataSet. Construction
 * validates the columns, builds a DataKey for each side and snapshots the column names. Equality
 * and hashing use those names, the relation name and the table names. getRelatedRows reads one
 * key's values from a row and looks rows up through the other key's sort index. createConstraints,
 * when enabled, reuses or adds a matching unique constraint on the parent and a foreign key
 * constraint on the child.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

public class DataRelation {

	public DataRelation(String relationName, 
            DataTable parentTable, DataTable childTable,
			String[] parentColumnNames, String[] childColumnNames) {
		initialize(relationName, 
				findColumns(parentTable, parentColumnNames), 
				findColumns(childTable, childColumnNames),
				true);
	}

	public DataRelation(String relationName,
			DataColumn[] parentColumns, DataColumn[] childColumns,
			boolean createConstraints) {
		initialize(relationName, parentColumns, childColumns, createConstraints);
	}

	public DataRelation(String relationName,
			DataColumn parentColumn, DataColumn childColumn,
			boolean createConstraint) {
		this(
			relationName,
			new DataColumn[] {parentColumn}, 
			new DataColumn[] {childColumn},
			createConstraint);
	}

	public DataRelation(String relationName,
			DataColumn parentColumn, DataColumn childColumn) {
		this(
			relationName, 
			new DataColumn[] {parentColumn}, 
			new DataColumn[] {childColumn},
			true);
	}

	/**
	 * Resolves each name through the table's case-insensitive column lookup and fails on the first
	 * missing name, so the result has the same order and length as names.
	 */
	private static DataColumn[] findColumns(DataTable table, String[] names) {
		if (names == null || names.length == 0) {
			throw new IllegalArgumentException("Column names need to have at least one column name.");
		}
		if (table == null) {
			throw new IllegalArgumentException("Table cannot be null");
		}

		DataColumn[] columns = new DataColumn[names.length];
		for (int i = 0; i < names.length; i++) {
			DataColumn column = table.getColumns().get(names[i]);
			if (column == null) {
				throw new IllegalArgumentException(
					MessageFormatter.format("The given column {0} does not exist in {1}", names[i], table.getTableName()));
			}
			columns[i] = column;
		}
		return columns;
	}

	private void initialize(String relationName, 
            DataColumn[] parentColumns, DataColumn[] childColumns, boolean createConstraints) {
		if (parentColumns == null) {
			throw new IllegalArgumentException("parentColumns");
		}
		if (childColumns == null) {
			throw new IllegalArgumentException("childColumns");
		}
		if (parentColumns.length != childColumns.length) {
			throw new IllegalArgumentException("Key Length mismatch");
		}

		// Each table is taken from the first column of its side. The checks below then require
		// every parent column to sit in the parent table, every child column to sit in the child
		// table, and both tables to share one non-null DataSet.
		DataTable parentTable = parentColumns[0].getTable();
		DataTable childTable = childColumns[0].getTable();

		// The two DataSet references are compared first, so two tables with no DataSet pass this
		// check and are rejected by the loop that follows.
		if (parentTable.getDataSet() != childTable.getDataSet()) {
			throw new IllegalStateException();
		}

		for (int i = 0; i < parentColumns.length; i++) {
			if (parentColumns[i].getTable().getDataSet() == null || childColumns[i].getTable().getDataSet() == null) { 
				throw new IllegalArgumentException("Parent or Child columns do not have DataSet");
			}
		}

		for (DataColumn column : parentColumns) {
			if (column.getTable() != parentTable) {
				throw new IllegalStateException();
			}
		}
		for (DataColumn column : childColumns) {
			if (column.getTable() != childTable) {
				throw new IllegalStateException();
			}
		}

		// check column types
		for (int i = 0; i < childColumns.length; i++) {
			// Types are compared position by position, pairing parentColumns[i] with
			// childColumns[i]; for example, an Integer parent column and a String child column
			// fail.
			if (!parentColumns[i].hasSameDataType(childColumns[i])) {
				throw new IllegalStateException("Parent Columns and Child Columns don't have matching column types");
			}
		}

		this.parentColumns = parentColumns;
		this.childColumns = childColumns;
		this.relationName = (relationName == null) ? "" : relationName;
		this.createConstraints = createConstraints;
		// Each DataKey rechecks its column array (non-empty, at most 32 columns, no nulls, no
		// duplicates) and holds its own copy.
		this.parentKey = new DataKey(parentColumns, true);
		this.childKey = new DataKey(childColumns, true);
		this.dataSet = parentTable.getDataSet();
		
		// Names are copied at construction, so renaming a column later changes neither the names
		// this relation reports nor its equality and hash.
		this.parentColumnNames = new String[this.parentColumns.length];       
        for (int i = 0; i < this.parentColumns.length; i++) {
            this.parentColumnNames[i] = this.parentColumns[i].getColumnName();
        }

        this.childColumnNames = new String[this.childColumns.length];
        for (int i = 0; i < this.childColumns.length; i++) {
            this.childColumnNames[i] = this.childColumns[i].getColumnName();
        }
	}

	public String getRelationName() {
		return this.relationName;
	}

	public String getParentTableName() {
		DataTable parentTable = this.getParentTable();
		if (parentTable != null) {
			return parentTable.getTableName();
		}
		return null;
	}

	public String getChildTableName() {
		DataTable childTable = this.getChildTable();
		if (childTable != null) {
			return childTable.getTableName();
		}
		return null;
	}

	/**
	 * Both table getters go through the keys, which read the current table of their first column.
	 */
	public DataTable getParentTable() {
		return this.getParentKey().getTable();
	}

	public DataTable getChildTable() {
		return this.getChildKey().getTable();
	}

	public String[] getParentColumnNames() {
		return this.parentColumnNames;
	}

	public String[] getChildColumnNames() {
		return this.childColumnNames;
	}

	public DataColumn[] getParentColumns() {
		return this.parentColumns;
	}

	public DataColumn[] getChildColumns() {
		return this.childColumns;
	}

	public void setNested(boolean value) {
	}
	
	public UniqueConstraint getParentKeyConstraint() {
		return this.parentKeyConstraint;
	}

	public void setParentKeyConstraint(UniqueConstraint value) {
		this.parentKeyConstraint = value;
	}

	public ForeignKeyConstraint getChildKeyConstraint() {
		return this.childKeyConstraint;
	}

	public void setChildKeyConstraint(ForeignKeyConstraint value) {
		this.childKeyConstraint = value;
	}

	public DataKey getChildKey() {
		return this.childKey;
	}

	public DataKey getParentKey() {
		return this.parentKey;
	}

	public DataSet getDataSet() {
		return this.dataSet;
	}

	@Override
	public int hashCode() {
		int hash = 1;
		// Combines the same fields that equals compares, in a fixed order with multiplier 31, so
		// equal relations hash alike. The loop pairs the parent and child names at each position.
		hash = hash * 31 + this.relationName.hashCode();
		hash = hash * 31 + this.getParentTableName().hashCode();
		hash = hash * 31 + this.getChildTableName().hashCode();
		for (int i = 0; i < this.parentColumnNames.length; i++) {
			hash = hash * 31 + this.parentColumnNames[i].hashCode();
			hash = hash * 31 + this.childColumnNames[i].hashCode();			
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}		
		if (!(obj instanceof DataRelation)) {
			return false;
		}
		DataRelation other = (DataRelation) obj;
		// Relations compare by names only, not by column or table identity. Two relations built
		// over different table objects that have the same table and column names are therefore
		// equal.
		boolean equals = this.getRelationName().equals(other.getRelationName())
				&& this.getParentTableName().equals(other.getParentTableName())
				&& this.getChildTableName().equals(other.getChildTableName());
		if (!equals) {
			return false;
		}
		if (this.getParentColumnNames().length != other.getParentColumnNames().length
				|| this.getChildColumnNames().length != other.getChildColumnNames().length) {
			return false;
		}
		for (int i = 0; i < this.getParentColumnNames().length; i++) {
			if (!this.getParentColumnNames()[i].equals(other.getParentColumnNames()[i])
				|| !this.getChildColumnNames()[i].equals(other.getChildColumnNames()[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads sourceKey's values from row and passes them to findRows on the sort index of
	 * targetKey. For example, with the parent key as source and the child key as target, the
	 * parent row's key values are searched in an index over the child table's key columns.
	 */
	static DataRow[] getRelatedRows(DataKey targetKey, DataKey sourceKey, 
            DataRow row) {
		Object[] sourceKeyValues = row.getKeyValues(sourceKey);
		// When every key value is null or DBNull.Value, no lookup is done and an empty array is
		// returned, so a row without key values has no related rows.
		if (allNull(sourceKeyValues)) {
			return new DataRow[0];
		}
		SortIndex sortIndex = targetKey.getSortIndex();
		return sortIndex.findRows(sourceKeyValues);
	}

	/**
	 * A null array counts as all null. An empty array also returns true, since it holds no
	 * non-null value.
	 */
	private static boolean allNull(Object[] values) {
		if (values == null) {
			return true;
		}
		for (Object value : values) {
			if (!isNull(value)) {
				return false;
			}
		}
		return true;
	}
	private static boolean isNull(Object value) {
		if ((value == null) || DBNull.Value == value) {
			return true;
		}
		return false;
	}
	
	final void createConstraints() throws InvalidConstraintException, DataException {
		if (!this.createConstraints) {
			return;
		}

		// Existing constraints are reused when they cover the same columns by name, type and table
		// name, and only missing ones are created. The unique constraint is added to the parent
		// before the foreign key is added to the child, and the relation then records both.
		ForeignKeyConstraint fk = findForeignKeyConstraint(getChildTable().getConstraints());
        UniqueConstraint uk = findUniqueConstraint(getParentTable().getConstraints());
        
        if (uk == null) {
        	uk = new UniqueConstraint(this.getParentColumns(), false);
            getParentTable().getConstraints().add(uk);
        }
        
        if (fk == null) {
        	fk = new ForeignKeyConstraint(getRelationName(), this.getParentColumns(), this.getChildColumns());
            getChildTable().getConstraints().add(fk);
        }

        this.setParentKeyConstraint(uk);
        this.setChildKeyConstraint(fk);
	}
	
	private UniqueConstraint findUniqueConstraint(ConstraintCollection constraintCollection) {
		for (Constraint c : constraintCollection) {
			if (c instanceof UniqueConstraint) {
				UniqueConstraint uk = (UniqueConstraint) c;
				if (columnsMatch(this.getParentColumns(), uk.getColumns())) {
					return uk;
				}
			}
		}
		return null;
	}
	
	private ForeignKeyConstraint findForeignKeyConstraint(ConstraintCollection constraints) {
		for (Constraint constraint : constraints) {
			if (constraint instanceof ForeignKeyConstraint) {
                ForeignKeyConstraint fk = (ForeignKeyConstraint) constraint;
                if (columnsMatch(this.getChildColumns(), fk.getColumns()) 
                		&& columnsMatch(this.getParentColumns(), fk.getRelatedColumns())) {
                    return fk;
                }
			}
		}
		return null;
	}

	/**
	 * Matches position by position on column name, data type identity and table name rather than
	 * object identity, so order matters: (a,b) does not match (b,a).
	 */
	private static boolean columnsMatch(DataColumn[] first, DataColumn[] second) {
		// check for length mismatch
        if (first.length != second.length) {
            return false;
        }

        for (int i = 0; i < first.length; i++) {
            DataColumn firstColumn = first[i];
            DataColumn secondColumn = second[i];
            if (!firstColumn.getColumnName().equals(secondColumn.getColumnName())
            		|| firstColumn.getDataType() != secondColumn.getDataType()
                    || !firstColumn.getTable().getTableName().equals(
                            secondColumn.getTable().getTableName())) {
                return false;
            }
        }
        return true;
	}

	/**
	 * Defaults to true. initialize stores the flag, and only createConstraints reads it.
	 */
	private boolean createConstraints = true;
	private ForeignKeyConstraint childKeyConstraint;
	private UniqueConstraint parentKeyConstraint;
	private DataSet dataSet;
	private DataColumn[] childColumns;
	private DataColumn[] parentColumns;
    private String[] parentColumnNames;
    private String[] childColumnNames;
	private String relationName;
	private DataKey parentKey;
	private DataKey childKey;
}
