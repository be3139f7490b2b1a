/*
 * Is the record source the mail merge engine reads. It gives a table name for matching regions, a
 * forward cursor with an optional reset, field lookup by index or by name through a Ref
 * out-parameter, and child sources for nested regions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

/**
 * A table of records that a mail merge reads: a cursor over the records, with the fields of the
 * current record looked up by index or by name. Before the first moveNext no record is current.
 */
interface DataSource
{
    /**
     * The name of the table, matched against the region names of the document.
     */
    String getTableName() throws Exception;

    /**
     * False when the source cannot be read, for example a reader that is already closed.
     */
    boolean isValid() throws Exception;

    /**
     * True when reset can bring the cursor back before the first record.
     */
    boolean canReset() throws Exception;

    /**
     * Callers check canReset first; DataSourceAdapter, for one, throws IllegalStateException here.
     */
    void reset() throws Exception;

    /**
     * Moves to the next record; false, with no record current, once the records are used up.
     */
    boolean moveNext() throws Exception;

    /**
     * The number of fields the source knows. DataSourceAdapter's count grows as fields are asked
     * for by name.
     */
    int getFieldCount() throws Exception;

    /**
     * The index of the field, or -1 when the source has no field of that name.
     */
    int getFieldIndex(String fieldName) throws Exception;

    /**
     * Puts the value of the field of the current record in fieldValue; false, with null put, when
     * the index is out of range.
     */
    boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception;

    /**
     * As getFieldValue, with the field given by name.
     */
    boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception;

    /**
     * The records related to the current record through relationName (a nested region), or null
     * when there are none. throwError is passed on to the sources that report a missing relation.
     */
    DataSource getChild(String relationName, boolean throwError) throws Exception;
}
