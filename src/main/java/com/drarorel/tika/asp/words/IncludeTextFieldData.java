/*
 * A read-only view of an include-picture field's arguments: the picture file's full name and
 * whether the picture is only linked.
 */
package com.drarorel.tika.asp.words;

/**
 * A field that includes a picture from a file: where the picture comes from and whether the
 * document only links to it.
 */
interface IncludeTextFieldData
{
    String getSourceFullName() throws Exception;

    /**
     * True when the picture is linked and not stored in the document.
     */
    boolean isLinked() throws Exception;
}
