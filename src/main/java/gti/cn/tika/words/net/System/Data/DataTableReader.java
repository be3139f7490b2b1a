/*
 * Reads one or more DataTables in order as a forward cursor: read moves to the next row that is
 * not deleted, and nextResult switches to the next table and resets the cursor. Position lives in
 * tableIndex, rowIndex and currentRow, while the flags endOfRows, invalidState and schemaInvalid
 * stay set until nextResult clears them. Most accessors call checkOpen, then checkState, then the
 * row and ordinal checks, so a closed or invalid reader throws before any data is read. A
 * RowTracker is attached to the current table, and package-private hooks shift rowIndex when rows
 * are inserted or removed or mark the schema invalid.
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.ArrayUtil2;
import gti.cn.tika.words.net.System.Data.Common.DbDataReader;

import java.util.Iterator;

public class DataTableReader extends DbDataReader {

	@Override
	public int getFieldCount() {
		this.checkOpen();
		this.checkState();
		return this.currentTable.getColumns().getCount();
	}

	private void checkOpen() {
		if (this.isClosed()) {
			throw new IllegalStateException("DataReader is closed.");
		}
	}

	/**
	 * invalidState is set by failed row checks and schemaInvalid by markSchemaInvalid; only
	 * nextResult clears either.
	 */
	private void checkState() {
		if ((this.invalidState)) {
			throw new IllegalStateException("Invalid DataTableReader state " + this.currentTable.getTableName());
		} else if ((this.schemaInvalid)) {
			throw new IllegalStateException("DataTableReader schema is invalid " + this.currentTable.getTableName());
		}
	}

	@Override
	public boolean isClosed() {
		if (!open) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object get(final int ordinal) {
		// Before the first read currentRow is null, so this call sets invalidState and throws, and
		// every later checked call also throws until nextResult.
		this.checkOpen();
		this.checkState();
		this.checkCurrentRow(this.currentRow);
		this.checkOrdinal(ordinal);
		return this.currentRow.get(ordinal);
	}

	// row state 8 marks a deleted row
	private void checkCurrentRow(DataRow row) {
		// Failing here sets invalidState permanently for the current table.
		if (row == null || row.getRowState() == 8) {
			this.invalidState = true;
			throw new IllegalStateException("Invalid DataTableReader state " + this.currentTable.getTableName());
		}
	}

	private void checkOrdinal(int ordinal) {
		// With 3 columns, ordinals 0 to 2 pass and 3 or -1 throws.
		boolean valid = ordinal < 0 || ordinal >= this.currentTable.getColumns().getCount() ? false : true;
		if (valid == false) {
			throw new IndexOutOfBoundsException("Index '" + ordinal + "' is out of range. There are '"
					+ this.currentTable.getColumns().getCount() + "' columns exist.");
		}
	}

	@Override
	public String getName(int ordinal) {
		// Needs no current row, so column names are readable before the first read.
		this.checkOpen();
		this.checkOrdinal(ordinal);
		return this.currentTable.getColumns().get(ordinal).getColumnName();
	}

	@Override
	public Class getFieldType(int ordinal) {
		this.checkOpen();
		this.checkCurrentRow(this.currentRow);
		this.checkOrdinal(ordinal);
		return this.currentTable.getColumns().get(ordinal).getDataType();
	}

	@Override
	public Object getValue(int ordinal) {
		// Unlike get(int), this skips the open and state checks.
		this.checkCurrentRow(this.currentRow);
		this.checkOrdinal(ordinal);
		return this.currentRow.get(ordinal);
	}

	@Override
	public boolean read() {
		if (!this.started) {
			this.started = true;
		}
		this.checkOpen();
		this.checkState();
		if (this.endOfRows) {
			return false;
		}
		// rowIndex starts at -1; with 3 rows it becomes 0, 1 and 2, and at 2 the test 2 >= 2 ends
		// the rows. An empty table ends on the first call because -1 >= -1.
		if (rowIndex >= this.currentTable.getRows().getCount() - 1) {
			// endOfRows stays set, so later reads return false at once.
			endOfRows = true;
			if (this.rowTracker != null) {
				this.rowTracker.detach();
			}

			return false;
		}

		rowIndex++;
		this.checkRowPosition(rowIndex);
		this.currentRow = this.currentTable.getRows().get(rowIndex);
		// skip deleted rows
		while (this.currentRow.getRowState() == 8) {
			// For rows [live, deleted, deleted], the read after row 0 tries indexes 1 and 2,
			// reaches 3, which equals the count, and returns false.
			rowIndex++;
			if (rowIndex == this.currentTable.getRows().getCount()) {
				endOfRows = true;
				if (this.rowTracker != null) {
					this.rowTracker.detach();
				}

				return false;
			}

			this.checkRowPosition(rowIndex);
			this.currentRow = this.currentTable.getRows().get(rowIndex);
		}
		if (this.atStart) {
			this.atStart = false;
		}

		return true;
	}

	private void checkRowPosition(int index) {
		// Once invalid, every position check throws; an out-of-range index also sets the flag.
		if ((this.invalidState)) {
			throw new IllegalStateException("Invalid DataTableReader state " + this.currentTable.getTableName());
		} else if ((index < 0 || this.currentTable.getRows().getCount() <= index)) {
			this.invalidState = true;
			throw new IndexOutOfBoundsException("Row position '" + index + "' is invalid. Rows count is '" + this.currentTable.getRows().getCount()
					+ "'. Table " + this.currentTable.getTableName());
		}
	}

	@Override
	public int getDepth() {
		this.checkOpen();
		this.checkState();
		return 0;
	}

	@Override
	public int getRecordsAffected() {
		// Unlike the other accessors, this does not check that the reader is open.
		this.checkState();
		return 0;
	}

	@Override
	public void close() {
		// Repeated calls do nothing; the tracker is detached and the cached schema dropped only
		// once.
		if (!this.open) {
			return;
		}

		if (this.rowTracker != null) {
			this.rowTracker.detach();
		}
		this.rowTracker = null;
		this.schemaTable = null;
		this.open = false;
	}

	@Override
	public DataTable getSchemaTable() {
		this.checkOpen();
		this.checkState();
		// Built lazily and cached until nextResult or close clears it.
		if (this.schemaTable == null) {
			this.schemaTable = buildSchemaTable(this.currentTable);
		}

		return this.schemaTable;
	}

	/**
	 * Builds one row per column of currentTable, describing its name, ordinal, size, type,
	 * nullability, key and auto-increment settings. IsKey holds true when the column is found in
	 * the primary key, BaseCatalogName holds the DataSet name or null, and Expression is always
	 * DBNull.Value.
	 */
	private DataTable buildSchemaTable(DataTable dataTable) {
		if (dataTable == null) {
			throw new IllegalArgumentException("DataTable cannot be null");
		} else {
			DataTable schemaTable = new DataTable("SchemaTable");
			schemaTable.getColumns().add("ColumnName", String.class);
			schemaTable.getColumns().add("ColumnOrdinal", Integer.TYPE);
			schemaTable.getColumns().add("ColumnSize", Integer.TYPE);
			schemaTable.getColumns().add("NumericPrecision", Short.TYPE);
			schemaTable.getColumns().add("NumericScale", Short.TYPE);
			schemaTable.getColumns().add("DataType", java.lang.Class.class);
			schemaTable.getColumns().add("ProviderType", Integer.TYPE);
			schemaTable.getColumns().add("IsLong", Boolean.TYPE);
			schemaTable.getColumns().add("AllowDBNull", Boolean.TYPE);
			schemaTable.getColumns().add("IsReadOnly", Boolean.TYPE);
			schemaTable.getColumns().add("IsRowVersion", Boolean.TYPE);
			schemaTable.getColumns().add("IsUnique", Boolean.TYPE);
			schemaTable.getColumns().add("IsKey", Boolean.TYPE);
			schemaTable.getColumns().add("IsAutoIncrement", Boolean.TYPE);
			schemaTable.getColumns().add("BaseCatalogName", java.lang.String.class);
			schemaTable.getColumns().add("BaseSchemaName", java.lang.String.class);
			schemaTable.getColumns().add("BaseTableName", java.lang.String.class);
			schemaTable.getColumns().add("BaseColumnName", java.lang.String.class);
			schemaTable.getColumns().add("AutoIncrementSeed", Long.TYPE);
			schemaTable.getColumns().add("AutoIncrementStep", Long.TYPE);
			schemaTable.getColumns().add("DefaultValue", java.lang.Object.class);
			schemaTable.getColumns().add("Expression", java.lang.String.class);
			schemaTable.getColumns().add("ColumnMapping", MappingType.class);
			schemaTable.getColumns().add("BaseTableNamespace", java.lang.String.class);
			schemaTable.getColumns().add("BaseColumnNamespace", java.lang.String.class);

			for (int i = 0; i < this.currentTable.getColumns().getCount(); ++i) {
				DataRow row = schemaTable.newRow();
				DataColumn column = this.currentTable.getColumns().get(i);
				row.set("ColumnName", column.getColumnName());
				row.set("BaseColumnName", column.getColumnName());
				row.set("ColumnOrdinal", Integer.valueOf(column.getOrdinal()));
				row.set("ColumnSize", Integer.valueOf(column.getMaxLength()));
				row.set("NumericPrecision", null);
				row.set("NumericScale", null);
				row.set("DataType", column.getDataType());
				row.set("ProviderType", null);
				row.set("IsLong", Boolean.FALSE);
				row.set("AllowDBNull", Boolean.valueOf(column.getAllowDBNull()));
				row.set("IsReadOnly", Boolean.valueOf(column.isReadOnly()));
				row.set("IsRowVersion", Boolean.FALSE);
				row.set("IsUnique", Boolean.valueOf(column.isUnique()));
				row.set("IsKey", Boolean.valueOf(ArrayUtil2.indexOf(this.currentTable.getPrimaryKey(), column) != -1));
				row.set("IsAutoIncrement", Boolean.valueOf(column.getAutoIncrement()));
				row.set("AutoIncrementSeed", Long.valueOf(column.getAutoIncrementSeed()));
				row.set("AutoIncrementStep", Long.valueOf(column.getAutoIncrementStep()));
				row.set("BaseCatalogName", this.currentTable.getDataSet() != null ? this.currentTable.getDataSet().getDataSetName() : null);
				row.set("BaseSchemaName", null);
				row.set("BaseTableName", this.currentTable.getTableName());
				row.set("DefaultValue", column.getDefaultValue());
				row.set("Expression", DBNull.Value);
				row.set("ColumnMapping", Integer.valueOf(column.getColumnMapping()));
				row.set("BaseTableNamespace", this.currentTable.getNamespace());
				row.set("BaseColumnNamespace", column.getNamespace());
				schemaTable.getRows().add(row);
			}

			this.schemaTable = schemaTable;
			return this.schemaTable;
		}
	}

	@Override
	public boolean nextResult() {
		this.checkOpen();
		// With 2 tables, the first call moves from index 0 to 1 and returns true; the next returns
		// false and leaves all state unchanged.
		if (this.tableIndex == this.dataTables.length - 1) {
			return false;
		}
		this.currentTable = this.dataTables[++this.tableIndex];
		if (rowTracker != null) {
			// The tracker follows the new table.
			rowTracker.attach(currentTable);
		}
		this.schemaTable = null;
		this.rowIndex = -1;
		this.atStart = false;
		this.endOfRows = false;
		this.started = false;
		this.invalidState = false;
		this.schemaInvalid = false;
		// Computed only here and in initialize, from the full row count, which can include deleted
		// rows.
		this.hasRows = this.currentTable.getRows().getCount() > 0;
		return true;
	}

	public boolean hasRows() {
		this.checkOpen();
		this.checkState();
		return hasRows;
	}

	@Override
	public Iterator iterator() {
		this.checkOpen();
		return this.currentTable.getRows().iterator();
	}

	@Override
	public Object get(String columnName) {
		this.checkOpen();
		this.checkState();
		this.checkCurrentRow(this.currentRow);
		return this.currentRow.get(columnName);
	}

	final void advanceRow() {
		// Called after a row is inserted before the current one: if the current row moved from
		// index 2 to 3, rowIndex follows from 2 to 3.
		this.checkRowPosition(this.rowIndex + 1);
		if (this.currentRow == this.currentTable.getRows().get(this.rowIndex + 1)) {
			this.rowIndex++;
		}
	}

	final void adjustForRemovedRow(DataRow row) {
		if (row != this.currentRow) {
			// A removal can shift the current row only when rows lie before it.
			if (rowIndex <= 0) {
				return;
			}
			this.checkRowPosition(rowIndex - 1);
			// For example, with the current row at 3 and row 1 removed, the current row is found
			// at 2 and rowIndex drops to 2.
			if (currentRow == currentTable.getRows().get(rowIndex - 1)) {
				rowIndex--;
			}
		} else {
			// When the current row itself is removed from index 2, the cursor steps back to row 1,
			// so the next read lands on the row that took index 2.
			this.atStart = true;
			if (rowIndex > 0) {
				rowIndex--;
				this.currentRow = this.currentTable.getRows().get(rowIndex);
			} else {
				rowIndex = -1;
				currentRow = null;
			}
		}
	}

	final void markSchemaInvalid() {
		this.schemaInvalid = true;
	}

	final void resetPosition() {
		// Has no effect until read has been called at least once.
		if (!this.started) {
			return;
		}
		this.rowIndex = -1;
		// Only rowIndex rewinds; if the rows were already exhausted, endOfRows stays set and read
		// keeps returning false.
		if (!this.endOfRows) {
			this.atStart = true;
		}
	}

	final DataTable getCurrentTable() {
		return this.currentTable;
	}

	// Constructors
	public DataTableReader(DataTable dataTable) {
		// A single table is wrapped as a one-element array so both constructors share initialize.
		if (dataTable == null) {
			throw new IllegalArgumentException("DataTable cannot be null");
		} else {
			this.dataTables = new DataTable[] { dataTable };
			this.initialize();
		}
	}

	private void initialize() {
		// rowIndex keeps its initial -1, so the first read moves to row 0.
		this.tableIndex = 0;
		this.endOfRows = false;
		this.schemaInvalid = false;
		this.currentTable = this.dataTables[this.tableIndex];
		this.hasRows = this.currentTable.getRows().getCount() > 0;
		this.invalidState = false;
		this.rowTracker = new RowTracker(this);
	}

	public DataTableReader(DataTable[] dataTables) {
		if (dataTables == null) {
			throw new IllegalArgumentException("DataTables cannot be null");
		} else if (dataTables.length == 0) {
			throw new IllegalArgumentException("DataTables cannot be empty");
		} else {
			// Copying the array keeps later changes to the caller's array away from the reader;
			// every element must be non-null.
			this.dataTables = new DataTable[dataTables.length];

			for (int i = 0; i < dataTables.length; ++i) {
				if (dataTables[i] == null) {
					throw new IllegalArgumentException("DataTable cannot be null");
				}

				this.dataTables[i] = dataTables[i];
			}

			this.initialize();
		}
	}

	private final DataTable[] dataTables;
	private boolean open = true;
	private DataTable schemaTable = null;
	private int tableIndex = -1;
	private int rowIndex = -1;
	private DataTable currentTable = null;
	private DataRow currentRow = null;
	private boolean hasRows = true;
	private boolean endOfRows = false;
	private boolean atStart = false;
	private boolean started = false;
	private boolean invalidState = false;
	/**
	 * Created in initialize with this reader, detached at the end of rows and on close, and
	 * reattached by nextResult.
	 */
	private RowTracker rowTracker = null;
	private boolean schemaInvalid = false;
}
