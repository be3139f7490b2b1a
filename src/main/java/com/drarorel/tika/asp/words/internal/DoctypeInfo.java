/*
 * Holds the three parts of a document type declaration unchanged and immutable; DomNode wraps it
 * to report a document-type node under this name.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A document type declaration as it is given: the root element name, the system id and the
 * internal subset.
 */
final class DoctypeInfo
{
    DoctypeInfo(String name, String systemId, String internalSubset)
    {
        this.name = name;
        this.systemId = systemId;
        this.internalSubset = internalSubset;
    }

    String getName()
    {
        return name;
    }

    String getSystemId()
    {
        return systemId;
    }

    String getInternalSubset()
    {
        return internalSubset;
    }

    private final String name;
    private final String systemId;
    private final String internalSubset;
}
