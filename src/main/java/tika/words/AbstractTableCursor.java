/*
 * Gives a one-shot table cursor. Its row and field members all throw IllegalStateException, so
 * only moveNext and openTable can be used. moveNext succeeds a single time, and openTable passes
 * the name to the subclass's findTableByName.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

abstract class AbstractTableCursor implements TableReader3
{
    @Override
    public final String getTableName()
    {
        throw new IllegalStateException();
    }

    @Override
    public final boolean hasValue()
    {
        throw new IllegalStateException();
    }

    @Override
    public final boolean isEnd()
    {
        throw new IllegalStateException();
    }

    @Override
    public final int getFieldCount()
    {
        throw new IllegalStateException();
    }

    @Override
    public final void reset()
    {
        throw new IllegalStateException();
    }

    @Override
    public final boolean moveNext()
    {
        // The first call sets advanced and returns true. Every later call returns false, because
        // nothing in this class clears the flag.
        if (advanced)
            return false;
        advanced = true;
        return true;
    }

    @Override
    public final int getFieldIndex(String fieldName)
    {
        throw new IllegalStateException();
    }

    @Override
    public final boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue)
    {
        throw new IllegalStateException();
    }

    @Override
    public final boolean getValue(String fieldName, Ref<Object> fieldValue)
    {
        throw new IllegalStateException();
    }

    @Override
    public final TableReader3 openTable(String tableName, boolean caseSensitive) throws Exception
    {
        // The subclass decides how the name is matched, since the caseSensitive argument is not
        // passed on.
        return findTableByName(tableName);
    }

    protected abstract TableReader3 findTableByName(String tableName) throws Exception;

    /**
     * Starts false and is only ever set to true, by the first moveNext call.
     */
    private boolean advanced;
}
