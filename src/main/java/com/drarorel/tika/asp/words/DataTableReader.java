/*
 * A named table that is read row by row with reset and moveNext, with fields looked up by index or
 * name and child tables opened by name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

interface DataTableReader {
    String getTableName() throws Exception;

    boolean isOpen() throws Exception;

    boolean isClosed();

    int getFieldCount() throws Exception;

    void reset() throws Exception;

    boolean moveNext() throws Exception;

    int getFieldIndex(String fieldName) throws Exception;

    /**
     * Both value getters return the value through the Ref argument, and they return a boolean as
     * well.
     */
    boolean tryGetValue(int fieldIndex, Ref<Object> value) throws Exception;

    boolean getValue(String fieldName, Ref<Object> value) throws Exception;

    DataTableReader openChild(String childTableName, boolean createIfMissing) throws Exception;
}
