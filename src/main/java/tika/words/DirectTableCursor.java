package tika.words;

/** Cursor that looks tables up by name in a table provider. */
final class DirectTableCursor extends AbstractTableCursor
{
    /**
     * Creates an instance of the object.
     * @param tableList Provider to look tables up in.
     */
    DirectTableCursor(TableProvider tableList)
    {
        this.tableProvider = tableList;
    }

    @Override
    protected final TableReader3 findTableByName(String tableName) throws Exception
    {
        // The provider's result, null included, is returned as is, and the same name can be opened
        // any number of times.
        return this.tableProvider.getTable(tableName);
    }

    private TableProvider tableProvider;
}
