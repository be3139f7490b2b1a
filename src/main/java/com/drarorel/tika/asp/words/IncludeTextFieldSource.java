/*
 * A read-only view of an include-text field's arguments. It also gives the document name's
 * argument position, so callers can find that name among the field's arguments. Every getter
 * except that one may throw.
 */
package com.drarorel.tika.asp.words;

/**
 * A field that includes text from a document: the document, the bookmark whose text it takes,
 * whether the included fields are locked, and for XML sources the namespace mappings and the XPath
 * of the part taken.
 */
interface IncludeTextFieldSource
{
    String getSourceFullName() throws Exception;

    String getBookmarkName() throws Exception;

    boolean getLockFields() throws Exception;

    String getNamespaceMappings() throws Exception;

    String getXPath() throws Exception;

    /**
     * The position of the document name among the field's arguments.
     */
    int getSourceFullNameArgumentIndex();
}
