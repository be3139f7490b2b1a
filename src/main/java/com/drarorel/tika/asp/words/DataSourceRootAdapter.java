/*
 * Wraps a user's data source root as the engine's table lookup. Each table name goes to the user's
 * root, and the result is wrapped in a DataSourceAdapter.
 */
package com.drarorel.tika.asp.words;

/**
 * A user's IMailMergeDataSourceRoot seen as the merge engine's TableSource: each region's table
 * is the user's data source of that name.
 */
final class DataSourceRootAdapter implements TableSource
{
    private DataSourceRootAdapter(IMailMergeDataSourceRoot root)
    {
        this.root = root;
    }

    /**
     * Null stays null, so the merge reports the missing data source.
     */
    static TableSource wrap(IMailMergeDataSourceRoot root)
    {
        return root == null ? null : new DataSourceRootAdapter(root);
    }

    /**
     * Null when the user's root has no source for the table.
     */
    @Override
    public DataSource getTable(String tableName) throws Exception
    {
        // Every call wraps afresh, so field indexes learned on one returned source do not carry
        // over to another.
        return DataSourceAdapter.wrap(root.getDataSource(tableName));
    }

    private final IMailMergeDataSourceRoot root;
}
