/*
 * Describes one table column: its name, type, flags, defaults, owning table and position.
 * setColumnName first goes through the owning table's column collection, which may refuse the
 * name, so the name index stays in step. The other setters only store values. A new column has
 * type String, maximum length -1 and ordinal -1, and allows DBNull.
 */
package gti.cn.tika.words.net.System.Data;

public class DataColumn {
    /**
     * Set by DataColumnCollection.add through setTable.
     */
    private DataTable table;

    //<editor-fold desc="Constructors">
    public DataColumn() {
        this(null, null, -1);
    }

    public DataColumn(String columnName) {
        this(columnName, null, -1);
    }

    public DataColumn(String columnName, DataTable table) {
        this(columnName, table, -1);
    }

    /**
     * The type is assigned after delegating, replacing the String default.
     */
    public DataColumn(String columnName, Class dataType){
        this(columnName, null, -1);
        this.dataType = dataType;
    }

    public DataColumn(String columnName, Class dataType, DataTable table) {
        this(columnName, table, -1);
        this.dataType = dataType;
    }

    /**
     * Ordinal -1 stands until DataColumnCollection.add gives the column its list position.
     */
    DataColumn(String columnName, DataTable table, int ordinal) {
        this.columnName = columnName;
        this.table = table;
        this.ordinal = ordinal;
    }
    //</editor-fold>

    public String getColumnName() {
        return columnName;
    }

    /**
     * The collection rename runs before the field changes, so if it throws for a taken name the
     * column keeps its old name. Without a table, only the field is set.
     */
    public void setColumnName(final String columnName) {
        DataColumnCollection collection = getTable() != null ? getTable().getColumns() : null;

        if (collection != null) {
            collection.renameColumn(columnName, this);
        }
        this.columnName = columnName;
    }

    public boolean getAllowDBNull() {
        return allowDBNull;
    }

    public void setAllowDBNull(boolean value) {
        allowDBNull = value;
    }

    public Class getDataType() {
        return dataType;
    }

    public void setDataType(Class type) {
        dataType = type;
    }

    public void setDefaultValue(Object value) {
        defaultValue = value;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public int getOrdinal(){
        return this.ordinal;
    }

    public void setOrdinal(int ordinal){
        this.ordinal = ordinal;
    }

    public int getColumnMapping() {
        return columnMapping;
    }

    public void setColumnMapping(int columnMapping) {
        this.columnMapping = columnMapping;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public DataTable getTable() {
        return table;
    }

    final void setTable(DataTable table){
        this.table = table;
    }

    public boolean getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Example: after setCaption(null) the stored caption is "", so "" is returned; the column name
     * shows only while no caption was ever set.
     */
    public String getCaption() {
        if (caption == null)
            return columnName;
        else
            return caption;
    }

    public void setCaption(String caption) {
        if (caption == null) {
            this.caption = "";
        } else {
            this.caption = caption;
        }
    }

    public long getAutoIncrementSeed() {
        return autoIncrementSeed;
    }

    public void setAutoIncrementSeed(long autoIncrementSeed){
        this.autoIncrementSeed = autoIncrementSeed;
    }

    public long getAutoIncrementStep() {
        return autoIncrementStep;
    }

    public void setAutoIncrementStep(long autoIncrementStep) {
        this.autoIncrementStep = autoIncrementStep;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean getReadOnly(){
        return this.isReadOnly();
    }

    public boolean getUnique(){
        return this.isUnique();
    }

    public boolean isUnique() {
        return this.unique;
    }

    public void setUnique(boolean value) {
        unique = value;
    }

    /**
     * Compares the Class objects by reference.
     */
    final boolean hasSameDataType(DataColumn column) {
        if (getDataType() != column.getDataType()) {
            return false;
        }

        return true;
    }

    /**
     * Always null for this class.
     */
    public String getExpression() {
        return null;
    }

    /**
     * Sets match when both are null, or when they have equal length and each column of set1 is
     * found in set2 by reference, in any order. Example: {a, b} and {b, a} give true.
     */
    public static boolean areColumnSetsTheSame(DataColumn[] set1, DataColumn[] set2) {
        if(set1 == null && set2 == null) {
            return true;
        }

        if(set1 == null || set2 == null) {
            return false;
        }

        if(set1.length != set2.length) {
            return false;
        }

        for(DataColumn col1 : set1) {
            boolean containsCurrentCol = false;
            for(DataColumn col2 : set2) {
                if(col1 == col2) {
                    containsCurrentCol = true;
                }
            }

            if(!containsCurrentCol)
                return false;
        }

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if(getTable() != null) {
            sb.append(getTable().getTableName()).append(": ");
        }
        sb.append(getColumnName());
        sb.append('(');
        sb.append(getDataType());
        sb.append(')');
        return sb.toString();
    }
    //<editor-fold desc="Fields">
    private String columnName;
    /**
     * Equals the column's list position when it was added.
     */
    private int ordinal;
    private Class dataType = String.class;
    private int columnMapping;
    private String namespace;
    private boolean autoIncrement;
    /**
     * -1 is the starting value, kept until setMaxLength is called.
     */
    private int maxLength = -1;
    private String caption;
    private long autoIncrementSeed;
    private long autoIncrementStep;
    private boolean readOnly;
    private boolean unique;
    private Object defaultValue;
    /**
     * Columns accept DBNull unless this is turned off.
     */
    private boolean allowDBNull = true;
    //</editor-fold>
}
