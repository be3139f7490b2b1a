/*
 * Holds a table's columns in order, with a lookup by normalized name, so names match regardless of
 * case and of Unicode composition. add and remove keep the list, the name map, each column's table
 * and the table's rows in step, and tell the table afterwards. Name lookups hit the map first,
 * then find the position in the list.
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.MessageFormatter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataColumnCollection implements Iterable<DataColumn> {
    DataColumnCollection(DataTable table) {
        this.table = table;
    }

    /**
     * Example: with "Name" present, adding "NAME" fails because both normalize to "name". The
     * table is told only after the column is fully registered.
     */
    public void add(DataColumn column) {
        if (MessageFormatter.isNullOrEmpty(column.getColumnName())) {
            throw new IllegalArgumentException("Column name cannot be null or empty");
        }

        String normalizedColumnName = normalizeName(column.getColumnName());

        if (columnsByName.containsKey(normalizedColumnName)) {
            throw new IllegalArgumentException("Column with the same name already exists");
        }

        column.setTable(table);
        column.setOrdinal(columns.size()); //ordinal is index.
        columns.add(column);
        columnsByName.put(normalizedColumnName, column);

        table.onDataColumnInserted(column);
    }

    public void add(String columnName) {
        add(columnName, String.class);
    }

    public DataColumn add(String columnName, Class dataType) {
        DataColumn column = new DataColumn(columnName, dataType, table);
        add(column);
        return column;
    }

    /**
     * The position is found by scanning for the same object instead of reading the ordinal,
     * because remove does not renumber later columns' ordinals.
     */
    public int indexOf(String columnName) {
        if (MessageFormatter.isNullOrEmpty(columnName)) {
            return -1;
        }

        String normalizedColumnName = normalizeName(columnName);
        DataColumn column = columnsByName.get(normalizedColumnName);

        if(column != null){
            //maybe improve performance using <array[column.Ordinal] == column> ?
            for(int i = 0, s = columns.size(); i < s; i++){
                if(columns.get(i) == column){
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Looks up by the column's name, so another column object with a matching name gives that
     * column's index.
     */
    public int indexOf(DataColumn column) {
        if(column == null)
            return -1;

        return indexOf(column.getColumnName());
    }

    public DataColumn get(int index) {
        return columns.get(index);
    }

    public DataColumn get(String columnName) {
        int i = indexOf(columnName);

        if(i >= 0) {
            return get(i);
        }

        return null;
    }

    public boolean contains(String name) {
        if(indexOf(name) >= 0){
            return true;
        }

        return false;
    }

    /**
     * The index is taken before removal so each row drops the value at that same position; an
     * unknown name does nothing.
     */
    public void remove(String columnName) {
        int index = indexOf(columnName);

        if (index >= 0) {
            DataColumn column = columns.remove(index);
            columnsByName.remove(normalizeName(column.getColumnName()));

            for (DataRow row : table.getRows()) {
                row.remove(index);
            }

            table.onDataColumnDeleted(column);
        }
    }

    public void remove(DataColumn column) {
        remove(column.getColumnName());
    }

    public int getCount() {
        return columns.size();
    }

    @Override
    public Iterator<DataColumn> iterator() {
        return columns.iterator();
    }

    public void clear() {
        columnsByName.clear();
        columns.clear();
    }

    /**
     * 将所有列数据克隆到一个新的数组中，避免暴露内部的列数据<br>
     * Clone all columns to a new array, avoid outside the internal columns.
     */
    final DataColumn[] toArray3(){
        List<DataColumn> nl;
        return (nl = new ArrayList<>(this.columns)).toArray(new DataColumn[nl.size()]);
    }

    /**
     * Only the name map changes here; setColumnName updates the column's own field afterwards,
     * which is why the old name is still readable. A column not in this list leaves the map
     * unchanged.
     */
    final void renameColumn(String newName, DataColumn column) {
        if (contains(newName)) {
            throw new IllegalArgumentException("Column with the same name already exists");
        }

        for (int i = 0, size = columns.size(); i < size; i++) {
            if (columns.get(i)== column) {
                String newNormalizedName = normalizeName(newName);
                String currentNormalizedName = normalizeName(column.getColumnName());

                columnsByName.remove(currentNormalizedName);
                columnsByName.put(newNormalizedName, column);

                break;
            }
        }
    }

    /**
     * Lowercases using the default locale, then decomposes to NFD, so precomposed and
     * combining-accent spellings of a name match.
     */
    private static String normalizeName(String columnName){
        return Normalizer.normalize(columnName.toLowerCase(), Normalizer.Form.NFD);
    }

    /**
     * Both structures hold the same columns; the map key is normalizeName of each column's name.
     */
    private final ArrayList<DataColumn> columns = new ArrayList<>();
    private final Map<String, DataColumn> columnsByName = new HashMap<>();
    private DataTable table;
}
