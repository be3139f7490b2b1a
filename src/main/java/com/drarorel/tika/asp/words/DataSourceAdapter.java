/*
 * Wraps a user's mail merge source so the engine can drive it. Record movement and values pass
 * straight through to the user's source, and child sources are wrapped the same way. The only
 * state of its own is the fieldNames list, which grows as the engine asks for fields. reset is
 * refused, to match canReset returning false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * A user's IMailMergeDataSource seen as the merge engine's DataSource. The user's source names
 * no fields, so the fields are the names the engine asks for: each new name asked through
 * getFieldIndex gets the next index, and a value by index is read by that name.
 */
final class DataSourceAdapter implements DataSource
{
    private DataSourceAdapter(IMailMergeDataSource source)
    {
        this.source = source;
    }

    /**
     * Null stays null, so the merge reports the missing data source.
     */
    static DataSource wrap(IMailMergeDataSource source)
    {
        return source == null ? null : new DataSourceAdapter(source);
    }

    @Override
    public String getTableName() throws Exception
    {
        return source.getTableName();
    }

    /**
     * A user's source is always readable; it tells the end of its records through moveNext.
     */
    @Override
    public boolean isValid()
    {
        return true;
    }

    /**
     * A user's source only moves forward.
     */
    @Override
    public boolean canReset()
    {
        return false;
    }

    @Override
    public void reset()
    {
        throw new IllegalStateException("The data source cannot be moved back to its first record.");
    }

    @Override
    public boolean moveNext() throws Exception
    {
        return source.moveNext();
    }

    @Override
    public int getFieldCount()
    {
        return fieldNames.size();
    }

    @Override
    public int getFieldIndex(String fieldName)
    {
        // Unknown names are appended, so this never returns -1 and a name always keeps its first
        // index. For example, asking for "Name", then "City", then "Name" gives 0, 1 and 0.
        int index = fieldNames.indexOf(fieldName);
        if (index < 0)
        {
            fieldNames.add(fieldName);
            index = fieldNames.size() - 1;
        }
        return index;
    }

    @Override
    public boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception
    {
        // Only indexes handed out by getFieldIndex are in range, so a field must be asked for by
        // name before it can be read by index.
        if (fieldIndex < 0 || fieldIndex >= fieldNames.size())
        {
            fieldValue.set(null);
            return false;
        }
        return getValue(fieldNames.get(fieldIndex), fieldValue);
    }

    @Override
    public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception
    {
        // Clearing first means a user source that returns without setting the Ref leaves null, not
        // a value from an earlier call.
        fieldValue.set(null);
        return source.getValue(fieldName, fieldValue);
    }

    /**
     * The user's child source for the current record, or null when it gives none; throwError does
     * not apply, as the user's source has no relations to fall back from.
     */
    @Override
    public DataSource getChild(String relationName, boolean throwError) throws Exception
    {
        return wrap(source.getChildDataSource(relationName));
    }

    private final IMailMergeDataSource source;
    private final ArrayList<String> fieldNames = new ArrayList<String>();
}
