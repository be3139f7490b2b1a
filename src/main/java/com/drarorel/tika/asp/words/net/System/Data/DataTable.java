/*
 * Holds one table's name, its column, row and constraint collections, an optional primary key and
 * the flag that turns constraint checks on. The three collections are created in the constructor
 * with this table as their owner and are never replaced. Package code reports changes back through
 * the package-private hooks: a new column's default is written into existing rows, a removed
 * column drops a primary key that used it, and a changed row is checked against the constraints.
 * setDataSet is package-private, so only code of this package can link the table to a data set.
 */
package com.drarorel.tika.asp.words.net.System.Data;

/**
 * <code>System.Data.DataTable</code>: one table of in-memory data, made of columns, rows and the
 * constraints that hold between them. A table belongs to at most one {@link DataSet}.
 */
public class DataTable {
    public DataTable() {
        // Delegates so that both constructors create the three collections the same way.
        this("");
    }

    public DataTable(String tableName) {
        this.tableName = tableName;
        // Each collection gets this table as owner. The fields are final, so a collection returned
        // by a getter stays the table's collection for its whole life.
        this.columns = new DataColumnCollection(this);
        this.rows = new DataRowCollection(this);
        this.constraints = new ConstraintCollection(this);
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    /**
     * The data set that holds the table, or null for a table on its own.
     */
    public DataSet getDataSet() {
        return this.dataSet;
    }

    final void setDataSet(DataSet value) {
        this.dataSet = value;
    }

    public DataColumnCollection getColumns() {
        return this.columns;
    }

    public DataRowCollection getRows() {
        return this.rows;
    }

    public ConstraintCollection getConstraints() {
        return this.constraints;
    }

    /**
     * The columns whose values identify a row, or null when the table has no primary key.
     */
    public DataColumn[] getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(DataColumn[] value) {
        // An empty array is stored as null, so a null check alone means "no key". The caller's
        // array is stored itself, not copied, so later changes to it show here.
        this.primaryKey = value == null || value.length == 0 ? null : value;
    }

    /**
     * Whether changed rows are checked against the constraints; a table added to a data set takes
     * the data set's setting.
     */
    public boolean getEnforceConstraints() {
        return this.enforceConstraints;
    }

    public void setEnforceConstraints(boolean value) {
        this.enforceConstraints = value;
    }

    /**
     * A new row with the schema of this table; it is not added to the rows.
     */
    public DataRow newRow() {
        return new DataRow(this);
    }

    /**
     * Existing rows take the default value of a column added after them; without a default they
     * keep DBNull there.
     */
    final void onDataColumnInserted(DataColumn column) {
        Object defaultValue = column.getDefaultValue();
        // A null or DBNull default leaves the rows as they are. For example, a column with default
        // 0 added to a table of three rows gets 0 in all three.
        if (defaultValue == null || defaultValue == DBNull.Value) {
            return;
        }
        for (DataRow row : this.rows) {
            // Writes by ordinal, so the column must already have its position among the table's
            // columns when this runs.
            row.set(column.getOrdinal(), defaultValue);
        }
    }

    /**
     * A removed column can no longer identify rows: a primary key that used it is dropped.
     */
    final void onDataColumnDeleted(DataColumn column) {
        if (this.primaryKey == null) {
            return;
        }
        for (DataColumn keyColumn : this.primaryKey) {
            // Compared by identity. Removing any one key column drops the whole key: a key of (A,
            // B) becomes null when B is removed.
            if (keyColumn == column) {
                this.primaryKey = null;
                return;
            }
        }
    }

    /**
     * Checks a changed row against the constraints of the table when they are enforced.
     */
    final void onDataRowChanged(DataRow row) throws ConstraintException, InvalidConstraintException {
        // With enforcement off the row is not checked at all, so the insert that calls this goes
        // ahead whatever the row holds.
        if (this.enforceConstraints) {
            this.constraints.checkRowConstraints(row);
        }
    }

    @Override
    public String toString() {
        return this.tableName;
    }

    private String tableName;

    private DataSet dataSet;

    private final DataColumnCollection columns;

    private final DataRowCollection rows;

    private final ConstraintCollection constraints;

    private DataColumn[] primaryKey;

    /**
     * A new table checks rows from the start until this is turned off.
     */
    private boolean enforceConstraints = true;
}
