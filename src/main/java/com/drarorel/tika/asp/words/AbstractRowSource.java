/*
 * Provides a forward cursor over DataRow objects for mail-merge data sources. Subclasses decide
 * where the rows end (isAtEnd) and which row the current index means (getRow). Field lookups read
 * the current row's table columns, trying exact names before a cached array of normalized names.
 * getChild moves from the current row to related rows through the DataSet's relations, or to a
 * whole table by name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.net.System.Data.DataColumnCollection;
import com.drarorel.tika.asp.words.net.System.Data.DataRelation;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.Iterator;

abstract class AbstractRowSource {
    protected AbstractRowSource(MailMerge mailMerge) throws Exception {
        this.mailMerge = mailMerge;
        // Index -1 means before the first row, so the first moveNext lands on row 0.
        rowIndex = -1;
    }

    private MailMerge mailMerge;
    private String[] columnNames;

    public final boolean canReset() {
        return true;
    }

    public void reset() throws Exception {
        rowIndex = -1;
    }

    /**
     * With two rows, -1 to 0 returns true, 0 to 1 returns true, and 1 to 2 reaches the end and
     * returns false; later calls return false without incrementing.
     */
    public final boolean moveNext() throws Exception {
        if (this.isAtEnd())

            return false;

        this.rowIndex++;

        if (this.isAtEnd())
            return false;
        return true;
    }

    public final boolean isValid() {
        return true;
    }

    private int rowIndex;

    protected final int getRowIndex() throws Exception {
        return rowIndex;
    }

    protected abstract boolean isAtEnd() throws Exception;

    private DataRow getCurrentRow() throws Exception {
        if (this.isAtEnd()) {

        }
        return getRow();
    }

    protected DataRow getRow() throws Exception {
        return null;
    }

    /**
     * Out-of-range indexes clear the out value and return false without reading the row.
     */
    protected boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception {
        if (fieldIndex < 0 || fieldIndex >= getFieldCount()) {
            fieldValue.set(null);
            return false;
        }

        fieldValue.set(getCurrentRow().get(fieldIndex));
        return true;
    }

    protected int getFieldIndex(String fieldName) throws Exception {
        int index;

        if ((index = getCurrentRow().getTable().getColumns().indexOf(fieldName)) != -1)
            return index;

        // The array is built once from the first table seen and is kept across reset.
        loadColumnNames();

        return ArrayUtils.indexOf(columnNames, fieldName);

    }

    protected int getFieldCount() throws Exception {
        return getCurrentRow().getTable().getColumns().getCount();
    }

    protected DataSource getChild(String relationName, boolean throwError) throws Exception {
        DataRow row = getCurrentRow();
        DataTable table = row.getTable();
        DataSet dataSet;
        if ((dataSet = table.getDataSet()) == null) {

            return null;
        }

        // Matches a relation whose parent is this row's table and whose child table has the
        // requested name.
        DataRelation relation = findRelation(dataSet, table.getTableName(), relationName);
        if (relation != null)
            return new ChildRowSource(mailMerge, row, relation);

        // With no matching relation and the flag false, a table of that name is iterated whole,
        // not filtered to the current row.
        if (!throwError) {

            DataTable relatedTable = dataSet.getTables().get(relationName);

            if (relatedTable != null) {
                return new DataTableSource(mailMerge, relatedTable);
            }
        }

        return null;
    }

    private static DataRelation findRelation(DataSet ds, String parentTableName, String childTableName) {
        // Linear scan; the first relation matching both names wins.
        Iterator iterator = ds.getRelations().iterator();
        while (iterator.hasNext()) {
            DataRelation rel = (DataRelation) iterator.next();
            if (MessageFormatter.areEqual(rel.getParentTable().getTableName(), parentTableName) && MessageFormatter.areEqual(rel.getChildTable().getTableName(), childTableName)) {
                return rel;
            }
        }
        return null;
    }

    private void loadColumnNames() throws Exception {
        if (columnNames != null)

            return;

        DataColumnCollection columns = getCurrentRow().getTable().getColumns();

        columnNames = new String[columns.getCount()];

        for (int i = 0; i < columns.getCount(); i++) {
            columnNames[i] = NodeUtils.normalizeFieldName(columns.get(i).getColumnName());
        }
    }
}
