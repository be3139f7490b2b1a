/*
 * Adapts a forward-only IDataReader to DataSource for a single pass. moveNext calls reader.read
 * until it reports no more rows and then latches endOfData, so the reader is not read again. reset
 * is unsupported, and canReset reports that. Field values come straight from the reader's current
 * record, and the source has no child relations.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.net.System.Data.IDataReader;
import com.drarorel.tika.asp.words.ref.Ref;

final class DataReaderSource implements DataSource {
    DataReaderSource(IDataReader reader, String tableName) {
        this.reader = reader;
        this.tableName = tableName;
    }

    private IDataReader reader;
    private String tableName;

    private String[] fieldNames;

    private boolean endOfData;

    @Override
    public final String getTableName() {
        return this.tableName;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final boolean canReset() {
        return false;
    }

    @Override
    public final int getFieldCount() {
        return reader.getFieldCount();
    }

    @Override
    public final int getFieldIndex(String fieldName) {
        // Tries an exact name match against the reader's columns first; the normalized names are
        // only built if that fails.
        for (int i = 0; i < reader.getFieldCount(); i++) {
            if (MessageFormatter.areEqual(reader.getName(i), fieldName))
                return i;
        }

        loadFieldNames();

        return ArrayUtils.indexOf(fieldNames, fieldName);
    }

    @Override
    public final boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception {
        if (NodeUtils.isValidFieldIndex(this, fieldIndex)) {
            fieldValue.set(reader.get(fieldIndex));
            return true;
        } else {
            fieldValue.set(null);
            return false;
        }
    }

    @Override
    public final boolean getValue(String columnName, Ref<Object> columnValue) throws Exception {
        return NodeUtils.getValueByName(this, columnName, columnValue);
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean moveNext() {
        if (endOfData) {

            return false;
        }

        // Once read returns false the flag stays set, so later calls return false without touching
        // the reader.
        this.endOfData = !reader.read();

        if (endOfData) {

            return false;
        }

        return true;
    }

    @Override
    public final DataSource getChild(String relationName, boolean throwError) {

        return null;
    }

    /**
     * Filled lazily on the first missed lookup and then reused, in the reader's column order, so
     * an index found here is also a reader field index.
     */
    private void loadFieldNames() {
        if (fieldNames != null)

            return;

        fieldNames = new String[reader.getFieldCount()];

        for (int i = 0; i < reader.getFieldCount(); i++) {
            fieldNames[i] = NodeUtils.normalizeFieldName(reader.getName(i));
        }

    }
}
