/*
 * Interface for a field that is not a MERGEFIELD but can be merged like one: it names its data
 * field, tells whether it may work as a merge field and exposes its field nodes.
 */
package com.drarorel.tika.asp.words;

/**
 * A field other than MERGEFIELD that mail merge can fill like one (IF, MACROBUTTON, MERGEBARCODE,
 * REF, unknown fields): FieldMergeField.findInfo finds it and FieldMergeField.createFromInfo makes
 * a MERGEFIELD over the same field characters.
 */
interface MailMergeField
{
    /** The name of the data field the field takes its value from. */
    String getMergeFieldName() throws Exception;

    /** Whether mail merge may treat the field as a merge field now. */
    boolean canWorkAsMergeField() throws Exception;

    /** Whether the field is merged only when the data source has a value for it. */
    boolean isMergeValueRequired();

    /**
     * Start, separator and end are the field characters that bound the field in the document.
     */
    FieldStart getStart();

    FieldSeparator getSeparator();

    FieldEnd getEnd();
}
