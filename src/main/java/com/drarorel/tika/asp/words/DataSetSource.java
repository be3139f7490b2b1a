/*
 * Looks up a table of a DataSet by name and wraps it in a new DataTableSource, returning null when
 * no such table exists.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

final class DataSetSource implements TableSource {
    DataSetSource(MailMerge mailMerge, DataSet dataSet) {
        this.mailMerge = mailMerge;
        this.dataSet = dataSet;
    }

    private MailMerge mailMerge;
    private DataSet dataSet;

    @Override
    public final DataSource getTable(String tableName) throws Exception {
        DataTable table;

        // Each call returns a fresh cursor positioned before the first row.
        if ((table = dataSet.getTables().get(tableName)) != null)
            return new DataTableSource(this.mailMerge, table);
        return null;
    }
}
