/*
 * Links parent columns to an equal number of child columns, pairing them by position, and can
 * create the unique and foreign-key constraints that enforce the link. Every constructor funnels
 * into initialize, which validates the columns and then records the column names, keys and data
 * set. DataRelationCollection.add calls createConstraints after storing the relation, and that
 * method reuses matching constraints on the tables or adds new ones. getRelatedRows finds the
 * child rows for a parent row through the child key's sort index. Equality and hashing use the
 * relation name, the table names and the column names, never the column objects.
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.MessageFormatter;

public class DataRelation {
	private boolean createConstraints = true;// 在创数据时，创这个数据关系的约束
	private String relationName;
	private DataColumn[] parentColumns;
	private DataColumn[] childColumns;
	/**
	 * Holds the names read from the columns in initialize, so equals and hashCode compare these
	 * strings and not the columns' current names.
	 */
	private String[] parentColumnNames;
	private String[] childColumnNames;
	private DataKey parentKey;
	private DataKey childKey;
	private DataSet dataSet;
	/**
	 * Stays null until createConstraints or a setter fills it, and stays null for good when
	 * createConstraints is false and no setter is called.
	 */
	private UniqueConstraint parentKeyConstraint;
	private ForeignKeyConstraint childKeyConstraint;

	/**
	 * Each name is resolved in its own table through toColumns, and constraints are always
	 * requested. A null table, an empty name list or an unknown name throws
	 * IllegalArgumentException.
	 */
	public DataRelation(String relationName, DataTable parentTable, DataTable childTable, String[] parentColumnNames, String[] childColumnNames) {
		this.initialize(relationName, toColumns(parentTable, parentColumnNames), toColumns(childTable, childColumnNames), true);
	}

	public DataRelation(String relationName, DataColumn[] parentColumns, DataColumn[] childColumns, boolean createConstraints) {
		this.initialize(relationName, parentColumns, childColumns, createConstraints);
	}

	public DataRelation(String relationName, DataColumn parentColumn, DataColumn childColumn, boolean createConstraint) {
		this(relationName, new DataColumn[] { parentColumn }, new DataColumn[] { childColumn }, createConstraint);
	}

	public DataRelation(String relationName, DataColumn parentColumn, DataColumn childColumn) {
		this(relationName, new DataColumn[] { parentColumn }, new DataColumn[] { childColumn }, true);
	}

	/**
	 * The result keeps the order of the names, so column i here pairs with column i on the other
	 * side of the relation.
	 */
	private static DataColumn[] toColumns(DataTable table, String[] columnNames) {
		if (columnNames == null || columnNames.length == 0) {
			throw new IllegalArgumentException("Column names need to have at least one column name.");
		}
		if (table == null) {
			throw new IllegalArgumentException("Table cannot be null");
		}
		DataColumn[] columns = new DataColumn[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			DataColumn column = null;
			if ((column = table.getColumns().get(columnNames[i])) == null) {
				throw new IllegalArgumentException(MessageFormatter.format("The given column {0} does not exist in {1}", columnNames[i], table.getTableName()));
			}
			columns[i] = column;
		}
		return columns;
	}

	/**
	 * Each side's table is taken from its first column, so every other column on that side must
	 * belong to that same table. Each check throws before any field is assigned, so a failed
	 * construction records nothing.
	 */
	private void initialize(String relationName, DataColumn[] parentColumns, DataColumn[] childColumns, boolean createConstraints) {
		DataTable parentTable = null;
		DataTable childTable = null;
		if (parentColumns == null) {
			throw new IllegalArgumentException("parentColumns");
		}
		if (childColumns == null) {
			throw new IllegalArgumentException("childColumns");
		}
		if (parentColumns.length != childColumns.length) {
			throw new IllegalArgumentException("Key Length mismatch");
		}
		parentTable = parentColumns[0].getTable();
		childTable = childColumns[0].getTable();
		// This compares the data sets by identity. Two tables with no data set pass this test, but
		// the loop below then rejects them.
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
		// Types are checked pair by pair, so the parent column at index 0 must match the child
		// column at index 0, and so on.
		for (int i = 0; i < childColumns.length; i++) {
			if (!parentColumns[i].hasSameDataType(childColumns[i])) {
				throw new IllegalStateException("Parent Columns and Child Columns don't have matching column types");
			}
		}

		this.parentColumns = parentColumns;
		this.childColumns = childColumns;
		// A null name is stored as an empty string, so hashCode and equals can call methods on it
		// without a null check.
		this.relationName = relationName == null ? "" : relationName;
		this.createConstraints = createConstraints;
		this.parentKey = new DataKey(parentColumns, true);
		this.childKey = new DataKey(childColumns, true);
		this.dataSet = parentTable.getDataSet();

		this.parentColumnNames = new String[this.parentColumns.length];
		for (int i = 0; i < this.parentColumns.length; i++) {
			parentColumnNames[i] = this.parentColumns[i].getColumnName();
		}

		this.childColumnNames = new String[this.childColumns.length];
		for (int i = 0; i < this.childColumns.length; i++) {
			childColumnNames[i] = this.childColumns[i].getColumnName();
		}
	}

	public String getRelationName() {
		return this.relationName;
	}

	public String getParentTableName() {
		DataTable parentTable = this.getParentTable();
		return parentTable != null ? parentTable.getTableName() : null;
	}

	public String getChildTableName() {
		DataTable childTable = this.getChildTable();
		return childTable != null ? childTable.getTableName() : null;
	}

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

	public void setNested(boolean nested) {

	}

	public UniqueConstraint getParentKeyConstraint() {
		return this.parentKeyConstraint;
	}

	public void setParentKeyConstraint(UniqueConstraint parentKeyConstraint) {
		this.parentKeyConstraint = parentKeyConstraint;
	}

	public ForeignKeyConstraint getChildKeyConstraint() {
		return this.childKeyConstraint;
	}

	public void setChildKeyConstraint(ForeignKeyConstraint childKeyConstraint) {
		this.childKeyConstraint = childKeyConstraint;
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
		// Mixes the name, both table names and each position's parent and child column names with
		// multiplier 31, which are the same fields equals compares. Indexing the child names with
		// the parent length works because initialize requires equal lengths.
		int code = 31 + this.relationName.hashCode();
		code = 31 * code + java.util.Objects.hashCode(this.getParentTableName());
		code = 31 * code + java.util.Objects.hashCode(this.getChildTableName());
		for (int i = 0; i < this.parentColumnNames.length; i++) {
			code = 31 * code + this.parentColumnNames[i].hashCode();
			code = 31 * code + this.childColumnNames[i].hashCode();
		}
		return code;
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
		boolean equals = this.getRelationName().equals(other.getRelationName()) && this.getParentTableName().equals(other.getParentTableName()) && this.getChildTableName().equals(other.getChildTableName());
		if (!equals) {
			return false;
		}
		if (this.getParentColumnNames().length != other.getParentColumnNames().length || this.getChildColumnNames().length != other.getChildColumnNames().length) {
			return false;
		}
		// Order matters: parent columns [a, b] do not equal [b, a], even with the same name and
		// tables.
		for (int i = 0; i < this.getParentColumnNames().length; i++) {
			if (!this.getParentColumnNames()[i].equals(other.getParentColumnNames()[i]) || !this.getChildColumnNames()[i].equals(other.getChildColumnNames()[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If every parent key value is null or DBNull.Value, for example [null, DBNull.Value], an
	 * empty array is returned and the index is never consulted. Otherwise the values are looked up
	 * in the child key's sort index.
	 */
	static DataRow[] getRelatedRows(DataKey childKey, DataKey parentKey, DataRow parentRow) {
		Object[] keyValues = parentRow.getKeyValues(parentKey);
		if (allNull(keyValues)) {
			return new DataRow[] {};
		}
		RowIndex index = childKey.getSortIndex();
		return index.findRows(keyValues);
	}

	private static boolean allNull(Object[] values) {
		if (values == null) {
			return true;
		}
		for (Object object : values) {
			if (!isNullValue(object)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Treats both a Java null and the DBNull.Value sentinel as null, comparing DBNull.Value by
	 * identity.
	 */
	private static boolean isNullValue(Object value) {
		if (value != null && DBNull.Value != value) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Looks up both existing constraints before adding anything, then adds a missing unique
	 * constraint to the parent table and a missing foreign key, named after the relation, to the
	 * child table. It does nothing when the flag is false, which leaves both constraint fields
	 * unset.
	 */
	final void createConstraints() throws InvalidConstraintException, DataException {
		if (!this.createConstraints) {
			return;
		}
		ForeignKeyConstraint foreignKey = findChildKeyConstraint(this.getChildTable().getConstraints());
		UniqueConstraint primaryKey = findParentKeyConstraint(this.getParentTable().getConstraints());
		if (primaryKey == null) {
			primaryKey = new UniqueConstraint(this.getParentColumns(), false);
			this.getParentTable().getConstraints().add(primaryKey);
		}
		if (foreignKey == null) {
			foreignKey = new ForeignKeyConstraint(this.getRelationName(), this.getParentColumns(), this.getChildColumns());
			this.getChildTable().getConstraints().add(foreignKey);
		}
		this.setParentKeyConstraint(primaryKey);
		this.setChildKeyConstraint(foreignKey);
	}

	/**
	 * Returns the first unique constraint whose columns match the parent columns position by
	 * position, or null if none does.
	 */
	private UniqueConstraint findParentKeyConstraint(ConstraintCollection constraints) {
		for (Constraint constraint : constraints) {
			if (constraint instanceof UniqueConstraint) {
				UniqueConstraint uniqueConstraint = (UniqueConstraint) constraint;
				if (columnsMatch(this.getParentColumns(), uniqueConstraint.getColumns())) {
					return uniqueConstraint;
				}
			}
		}
		return null;
	}

	private ForeignKeyConstraint findChildKeyConstraint(final ConstraintCollection constraints) {
		for (Constraint constraint : constraints) {
			if (constraint instanceof ForeignKeyConstraint) {
				ForeignKeyConstraint foreignKeyConstraint = (ForeignKeyConstraint) constraint;
				// A foreign key is reused only if its own columns match the child columns and its
				// related columns match the parent columns.
				if (columnsMatch(this.getChildColumns(), foreignKeyConstraint.getColumns()) && columnsMatch(this.getParentColumns(), foreignKeyConstraint.getRelatedColumns())) {
					return foreignKeyConstraint;
				}
			}
		}
		return null;
	}

	/**
	 * Columns are compared by name, by data type identity and by table name, not by object
	 * identity, so same-named columns in another table instance with the same name also match.
	 * Both arrays must have the same order.
	 */
	private static boolean columnsMatch(DataColumn[] columns1, DataColumn[] columns2) {
		if (columns1.length != columns2.length) {
			return false;
		}
		for (int i = 0; i < columns1.length; i++) {
			DataColumn column1 = columns1[i];
			DataColumn column2 = columns2[i];
			if (column1.getColumnName().equals(column2.getColumnName()) && column1.getDataType() == column2.getDataType() && column1.getTable().getTableName().equals(column2.getTable().getTableName())) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}
}
