/*
 * Describes one table column: its name, data type, nullability, default, caption, ordinal,
 * auto-increment settings and owning DataTable. Most members are plain property accessors.
 * Renaming is the one coordinated step: it updates the owning table's DataColumnCollection name
 * lookup before the stored name changes. The static helpers compare column sets by reference and
 * data types by Class identity.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public class DataColumn {
	public DataColumn() {
		this(null, null, -1);
	}
	public DataColumn(String columnName) {
		this(columnName, null, -1);
	}
	public DataColumn(String columnName, DataTable table) {
		this(columnName, table, -1);
	}
	public DataColumn(String columnName, Class dataType) {
		this(columnName, null, -1);
		this.dataType = dataType;
	}
	public DataColumn(String columnName, Class dataType, DataTable table) {
		this(columnName, table, -1);
		this.dataType = dataType;
	}
	/**
	 * Every other constructor ends here with ordinal -1. DataColumnCollection.add later resets the
	 * ordinal and the table, and passing a table here does not add the column to that table's
	 * collection.
	 */
	DataColumn(String columnName, DataTable table, int ordinal) {
		this.columnName = columnName;
		this.table = table;
		this.ordinal = ordinal;
	}

	public String getColumnName() {
		return this.columnName;
	}
	public void setColumnName(String value) {
		// The collection's name map is keyed by the current name, so renameColumn must run while
		// columnName still holds the old value. If renameColumn throws because the name is taken,
		// the field stays unchanged.
		DataColumnCollection cols = (getTable() != null && getTable().getColumns() != null) ? getTable().getColumns() : null;
		if(cols != null){
			cols.renameColumn(value, this);
		}
		this.columnName = value;
	}
	public boolean getAllowDBNull() {
		return allowDBNull;
	}
	public void setAllowDBNull(boolean value) {
		this.allowDBNull = value;
	}
	public Class getDataType() {
		return (this.dataType);
	}
	public void setDataType(Class value) {
		this.dataType = value;
	}
	public void setDefaultValue(Object value) {
		this.defaultValue = value;
	}
	public Object getDefaultValue() {
		return (this.defaultValue);
	}
	public int getOrdinal() {
		return (this.ordinal);
	}
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	public int getColumnMapping() {
		return (this.columnMapping);
	}
	public void setColumnMapping(int value) {
		this.columnMapping = value;
	}
	public String getNamespace() {
		return (this.namespace);
	}
	public void setNamespace(String value) {
		this.namespace = value;
	}
	public DataTable getTable() {
		return this.table;
	}
	final void setTable(DataTable table) {
		this.table = table;
	}
	public boolean getAutoIncrement() {
		return this.autoIncrement;
	}
	public void setAutoIncrement(boolean value) {
		this.autoIncrement = value;
	}
	public void setMaxLength(int value) {
		this.maxLength = value;
	}
	public int getMaxLength() {
		return (this.maxLength);
	}
	public String getCaption() {
		// A null caption falls back to the column name. setCaption(null) stores an empty caption
		// instead of null, so after that call the fallback no longer applies.
		if (this.caption == null) {
			return (this.columnName);
		}
		return this.caption;
	}
	public void setCaption(String value) {
		if (value == null) {
			this.caption = "";
		} else {
			this.caption = value;
		}
	}
	public long getAutoIncrementSeed() {
		return (this.autoIncrementSeed);
	}
	public void setAutoIncrementSeed(long value) {
		this.autoIncrementSeed = value;
	}
	public long getAutoIncrementStep() {
		return (this.autoIncrementStep);
	}
	public void setAutoIncrementStep(long value) {
		this.autoIncrementStep = value;
	}
	public void setReadOnly(boolean value) {
		this.readOnly = (value);
	}
	public boolean isReadOnly() {
		return this.readOnly;
	}
	public boolean getReadOnly(){
		return isReadOnly();
	}
	public boolean getUnique() {
		return this.isUnique();
	}
	public boolean isUnique() {
		return this.unique;
	}
	public void setUnique(boolean value) {
		this.unique = value;
	}

	final boolean hasSameDataType(DataColumn dc) {
		// Compares Class objects by identity, so String.class and Object.class count as different
		// even though one is assignable to the other.
		if (this.getDataType() == dc.getDataType()) {
			return true;
		}
		return false;
	}


	public String getExpression() {
		return (null);
	}


	/**
	 * Order-insensitive comparison by reference. Two nulls match, and differing lengths fail. Then
	 * each column of c1 must appear in c2: [a,b] and [b,a] match, and because membership is
	 * checked only from c1 into c2, [a,a] and [a,b] also match.
	 */
	public static boolean areColumnSetsTheSame(DataColumn[] c1, DataColumn[] c2) {
		if (c1 == null && c2 == null) {
			return true;
		}
		if (c1 == null || c2 == null) {
			return false;
		}
		if (c1.length != c2.length) {
			return false;
		}
		for (DataColumn col1 : c1) {
			boolean exists = false;
			for (DataColumn col2 : c2) {
				if (col1 == col2) {
					exists = true;
				}
			}
			if (!exists) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Produces text such as Orders: Id(class java.lang.Integer), and leaves out the table
		// prefix when the column has no table.
		StringBuilder builder = new StringBuilder();
		if (this.getTable() != null) {
			builder.append(this.getTable().getTableName()).append(": ");
		}
		builder.append(this.getColumnName());
		builder.append("(");
		builder.append(this.getDataType());
		builder.append(")");
		return (builder.toString());
	}

	/**
	 * String.class is the data type unless a constructor or setter supplies another. maxLength -1
	 * and allowDBNull true are likewise defaults.
	 */
	private Class dataType = String.class;
	private boolean allowDBNull = true;
	private Object defaultValue;
	private String columnName;
	private int ordinal;
	private int columnMapping;
	private String namespace;
	private DataTable table;
	private boolean autoIncrement;
	private int maxLength = -1;
	private String caption;
	private long autoIncrementSeed;
	private long autoIncrementStep;
	private boolean readOnly;
	private boolean unique;

}
