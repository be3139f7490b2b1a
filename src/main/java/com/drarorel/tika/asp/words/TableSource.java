package com.drarorel.tika.asp.words;

/**
 * Opens a DataTableReader by table name. Opening may throw.
 */
interface TableSource {
    DataTableReader getTable(String tableName) throws Exception;
}
