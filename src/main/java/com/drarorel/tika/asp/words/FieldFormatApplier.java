/*
 * Callback that receives the node range of one field.
 */
package com.drarorel.tika.asp.words;

/**
 * Called with a field's node range, and may throw.
 */
interface FieldFormatApplier
{
    void apply(CursorRange fieldRange) throws Exception;
}
