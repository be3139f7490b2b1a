/*
 * Iterates the rows of a DataTable in index order through the AbstractRowSource cursor. The public
 * overrides only make the base class's protected members public for DataSource.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;
import com.drarorel.tika.asp.words.ref.Ref;

final class DataTableSource extends AbstractRowSource implements DataSource {
    DataTableSource(MailMerge mailMerge, DataTable table) throws Exception {
        super(mailMerge);
        this.table = table;
    }

    private DataTable table;

    @Override
    protected final boolean isAtEnd() throws Exception {
        // The row count is read on every check rather than stored, so the bound follows the
        // table's rows as they are at each call; an empty table ends on the first moveNext.
        if (this.getRowIndex() >= table.getRows().getCount()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final DataRow getRow() throws Exception {
        // The row is fetched by position on each access, and no row object is held between calls.
        return table.getRows().get(this.getRowIndex());
    }

    @Override
    public final String getTableName() {
        return table.getTableName();
    }

    @Override
    public final int getFieldCount() throws Exception {
        return super.getFieldCount();
    }

    @Override
    public final void reset() throws Exception {
        super.reset();
    }

    @Override
    public final int getFieldIndex(String fieldName) throws Exception {
        return super.getFieldIndex(fieldName);
    }

    @Override
    public final boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception {
        return super.getFieldValue(fieldIndex, fieldValue);
    }

    @Override
    public final boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
        return NodeUtils.getValueByName(this, fieldName, fieldValue);
    }

    @Override
    public final DataSource getChild(String relationName, boolean isOptional) throws Exception {
        return super.getChild(relationName, isOptional);
    }
}
