/*
 * Cursor whose children are looked up by name in a TableSource, with each lookup handed straight
 * to it.
 */
package com.drarorel.tika.asp.words;

final class TableLookupCursor extends AbstractTableCursor {
    TableLookupCursor(TableSource source)
    {
        this.source = source;
    }
    
    @Override
    protected final DataSource lookupTable(String name) throws Exception
    {
        // Whatever the source returns, null included, becomes getChild's result.
        return this.source.getTable(name);
    }
    
    private TableSource source;
}
