/*
 * Cursor exposing exactly one named table as a child. The first lookup by that name returns the
 * table. Later lookups by the same name reset the table and return it again only when repeats are
 * allowed, and return null otherwise.
 */
package com.drarorel.tika.asp.words;

final class SingleTableCursor extends AbstractTableCursor {
    SingleTableCursor(DataSource table, boolean allowRepeat)
    {
        this.table = table;
        this.allowRepeat = allowRepeat;
    }
    
    @Override
    protected final DataSource lookupTable(String name) throws Exception
    {
        // Any other name yields null and does not touch the matched flag.
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(name, this.table.getTableName())) {
            return null;
        }
        // Marks the first match; the table is handed over as is, without a reset.
        if (!this.matched) {
            this.matched = true;
        }
        else {
            if (!this.allowRepeat) {
                return null;
            }
            // The table is rewound before each repeated use; a table whose reset throws fails
            // here.
            this.table.reset();
        }
        return this.table;
    }
    
    private DataSource table;
    private boolean allowRepeat;
    private boolean matched;
}
