/*
 * A fixed set of 1 to 32 distinct columns used as a key. It reads their values from a row and asks
 * the first column's table for an index over them. The constructor validates the columns and
 * copies the array, so later changes to the caller's array do not reach the key.
 */
package gti.cn.tika.words.net.System.Data;

public class DataKey {
    private final DataColumn[] columns;

    /**
     * One value per key column, in key column order.
     */
    public Object[] getKeyValues(DataRow dataRow){
        Object[] keyValues = new Object[this.columns.length];

        for(int i = 0; i < this.columns.length; i++){
            keyValues[i] = dataRow.get(this.columns[i]);
        }

        return keyValues;
    }

    /**
     * All key columns are taken to share the first column's table; the constructor ensures a first
     * column exists.
     */
    public RowIndex getSortIndex(){
        SortKey[] sortKeys;
        RowIndex rowIndex = this.columns[0].getTable().getIndex(sortKeys = createSortKeys());
        return rowIndex;
    }

    private SortKey[] createSortKeys(){
        SortKey[] keys = new SortKey[columns.length];
        for(int i = 0; i < columns.length; i++){
            keys[i] = new SortKey(columns[i], false);
        }

        return keys;
    }

    public DataTable getTable(){
        return columns[0].getTable();
    }

    /**
     * Duplicates are found by reference, comparing each column with every column before it.
     */
    DataKey(DataColumn[] columns, boolean copyColumns){
        if (columns == null) {
            throw new IllegalArgumentException("Columns cannot be null");
        }
        if (columns.length == 0) {
            throw new IllegalArgumentException("Columns must be present");
        }
        if (columns.length > 0x20) {
            throw new IllegalArgumentException("Key can be created using no more than " + 0x20 + " columns");
        }
        for (DataColumn col : columns) {
            if (col == null) {
                throw new IllegalArgumentException("column cannot be null");
            }
        }
        for (int i = 0; i < columns.length; i++) {
            for(int j = 0; j < i; j++) {
                if (columns[i] == columns[j]) {
                    throw new IllegalArgumentException("Key cannot contain duplicate columns. see " + columns[i].getColumnName());
                }
            }
        }

        this.columns = new DataColumn[columns.length];
        System.arraycopy(columns, 0, this.columns, 0, columns.length);
    }
}
