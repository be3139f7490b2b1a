/*
 * Declares the attribute access that a table row source offers, keyed by integer ids.
 * Implementations decide how direct and inherited values are stored.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads and writes the attributes of a table row by id. The direct value is the one set on the
 * source itself; the inherited value comes from the table style or the defaults; fetchRowAttr
 * gives the direct value when there is one and the inherited value otherwise.
 */
interface RowAccess
{
    Object getDirectRowAttr(int id);

    Object fetchRowAttr(int id);

    Object fetchInheritedRowAttr(int id);

    void setRowAttr(int id, Object value);

    void clearRowAttrs();

    /**
     * Replaces all attributes with the defaults.
     */
    void resetToDefaultAttrs() throws Exception;
}
