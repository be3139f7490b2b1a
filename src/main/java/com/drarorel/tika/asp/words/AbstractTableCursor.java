/*
 * Gives a data source that stands for a single empty row and whose only use is to hand out child
 * tables. Subclasses supply lookupTable, which getChild forwards to. The exhausted flag holds the
 * cursor's only row state. Every other accessor is final and throws, so subclasses cannot give the
 * row fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

/**
 * Acts as a reader with exactly one empty row: moveNext returns true once and then false. Every
 * data and metadata accessor throws, and nested tables are reached only through getChild.
 */
abstract class AbstractTableCursor implements DataSource {
    @Override
    public final String getTableName()
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean isValid()
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean canReset()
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
        // The first call flips the flag and reports one row. Each later call returns false, and
        // since reset throws, the cursor cannot be rewound.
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
    public final boolean getFieldValue(int index, Ref<Object> value)
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final boolean getValue(String fieldName, Ref<Object> fieldValue)
    {
        throw new IllegalStateException();
    }
    
    @Override
    public final DataSource getChild(String name, boolean allowRepeat) throws Exception
    {
        // The allowRepeat argument is dropped here, so any repeat policy must live in the
        // subclass, as SingleTableCursor does with its constructor flag.
        return this.lookupTable(name);
    }
    
    /**
     * Returns the named child table, or null when the name is not known; getChild returns that
     * value unchanged.
     */
    protected abstract DataSource lookupTable(String p0) throws Exception;
    
    /**
     * Starts false, so the first moveNext succeeds.
     */
    private boolean exhausted;
}
