/*
 * Exposes one DataRow as a one-row DataSource. isAtEnd ends the cursor after index 0, and getRow
 * ignores the index, so field lookups read the same row whatever the cursor position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.ref.Ref;

final class DataRowSource extends AbstractRowSource implements DataSource {
    DataRowSource(MailMerge mailMerge, DataRow row) throws Exception {
        super(mailMerge);
        this.row = row;
    }

    private DataRow row;

    @Override
    protected final boolean isAtEnd() throws Exception {
        // From -1, moveNext goes to 0 and returns true; the next call goes to 1, which is past the
        // end, and returns false.
        if (this.getRowIndex() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final DataRow getRow() {
        return this.row;
    }

    @Override
    public final String getTableName() {
        // The table name comes from the row's own table.
        return row.getTable().getTableName();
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
