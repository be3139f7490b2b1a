package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

/**
 * Acts as a reader with exactly one empty row: moveNext returns true once and then false. Every
 * data and metadata accessor throws, and nested tables are reached only through openTable.
 */
abstract class AbstractTableCursor implements DataTableReader {
    @Override
    public final String getTableName()
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean isBeforeFirst()
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean isAfterLast()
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
        if (this.exhausted) {
            return false;
        }
        this.exhausted = true;
        return true;
    }
    
    @Override
    public final int getFieldIndex(String name)
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean getValue(int index, Ref<Object> value)
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean getValue(String fieldName, Ref<Object> fieldValue)
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final DataTableReader openTable(String name, boolean allowRepeat) throws Exception
    {
        // The allowRepeat argument is ignored, so repeat behaviour depends on the subclass alone.
        return this.lookupTable(name);
    }
    
    protected abstract DataTableReader lookupTable(String p0) throws Exception;
    
    private boolean exhausted;
}
