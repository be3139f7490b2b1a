package com.drarorel.tika.asp.words.internal;

/**
 * A value of a template expression that may be empty, such as the rows related to a data row: an
 * empty one (no rows) counts as null in a null test.
 */
interface Flag
{
    /**
     * False when the value is empty.
     */
    boolean hasRows();
}
