package tika.words;

import tika.words.internal.StringUtil;

/** Cursor that returns a single table when asked for it by name. */
final class FilteredTableCursor extends AbstractTableCursor
{
    /** Creates an instance of the object.
     * @param table The table to return.
     * @param keepIterator Whether the table can be returned again, reset, after the first time.
     */
    FilteredTableCursor(TableReader3 table, boolean keepIterator)
    {
        this.table = table;
        this.repeatable = keepIterator;
    }

    @Override
    protected final TableReader3 findTableByName(String tableName) throws Exception
    {
        // Check if the table has the required name.
        if (!StringUtil.namesEqual(tableName, table.getTableName()))
            return null;

        // A name mismatch returns earlier, so only matching requests count. The first one gets the
        // table unchanged. Later ones reset it, or get null when it is not repeatable.
        if (!started)
            started = true;
        else
        {
            if (!repeatable)
                return null;
            table.reset();
        }
        return table;
    }

    private boolean started;
    private TableReader3 table;

    /** Whether later requests reset and return the table again. */
    private boolean repeatable;
}
