package com.drarorel.tika.asp.words;

/**
 * Opens a DataSource by table name. Opening may throw.
 */
interface TableSource {
    DataSource getTable(String tableName) throws Exception;
}
