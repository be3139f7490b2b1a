/*
 * Keeps field objects in a list that accepts duplicates; writeAll later passes the output to each
 * one's writeTo in insertion order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The form field objects of a PDF document (its signature fields), kept in the order they were
 * registered until the document is finished, and then written with the objects they refer to.
 */
final class DestinationRegistry
{
    final void register(PdfObject field)
    {
        // Checked here so that a null fails at registration rather than later inside writeAll.
        if (field == null)
            throw new NullPointerException("field");
        fields.add(field);
    }

    /**
     * Writes every registered field; a field already written by another object writes nothing.
     */
    final void writeAll(PdfOutput output) throws Exception
    {
        for (PdfObject field : fields)
            field.writeTo(output);
    }

    private final ArrayList<PdfObject> fields = new ArrayList<PdfObject>();
}
