/*
 * Holds a code table and appends to a list the id an index maps to, skipping indices the table
 * reports as missing.
 */
package com.drarorel.tika.asp.words.internal;

abstract class IndexCollector
{
    private IntMap codeTable;

    IndexCollector()
    {
    }

    void addIfValid(int index, IntList2 values)
    {
        int id = codeTable.get(index);
        if (!IntMap.isMissing(id))
            values.add(id);
    }

    protected IndexCollector(IntMap codeTable)
    {
        // The no-argument constructor leaves codeTable null, so addIfValid needs this constructor
        // first.
        this();
        this.codeTable = codeTable;
    }
}
