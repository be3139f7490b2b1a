/*
 * Iterates the rows of a DataView in the view's own order, handing the base cursor the DataRow
 * behind each view entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataView;
import com.drarorel.tika.asp.words.ref.Ref;

final class DataViewSource extends AbstractRowSource implements DataSource {
    DataViewSource(MailMerge mailMerge, DataView view) throws Exception {
        super(mailMerge);
        this.view = view;
    }

    private DataView view;

    @Override
    protected final boolean isAtEnd() throws Exception {
        // The bound is the view's count, not the underlying table's row count, so rows outside the
        // view are not visited.
        if (this.getRowIndex() >= view.getCount()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final DataRow getRow() throws Exception {
        // The underlying DataRow is returned, so column lookups in the base class use the columns
        // of the view's table.
        return view.get(this.getRowIndex()).getRow();
    }

    @Override
    public final String getTableName() {
        // The name comes from the table beneath the view.
        return view.getTable().getTableName();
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
