/*
 * Holds the relationship-type URIs that differ between the two XPS flavours, as two shared
 * immutable instances. The create factory picks one of them by a flag.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Relationship types of an XPS package, in one of its two flavours: the original XPS (Microsoft
 * schemas, 2005/06) or OpenXPS (ECMA-388).
 */
public final class XpsNamespaces
{
    private static final XpsNamespaces XPS = new XpsNamespaces(
            "http://schemas.microsoft.com/xps/2005/06/documentstructure",
            "http://schemas.microsoft.com/xps/2005/06/printticket");

    private static final XpsNamespaces OPEN_XPS = new XpsNamespaces(
            "http://schemas.openxps.org/oxps/v1.0/documentstructure",
            "http://schemas.openxps.org/oxps/v1.0/printticket");

    private final String documentStructureRelType;
    private final String printTicketRelType;

    /**
     * The constructor is private, so the two constants are the only instances and the same one is
     * returned on every call.
     */
    private XpsNamespaces(String documentStructureRelType, String printTicketRelType)
    {
        this.documentStructureRelType = documentStructureRelType;
        this.printTicketRelType = printTicketRelType;
    }

    /**
     * The shared set of the flavour: OpenXPS when openXps is true, the original XPS otherwise.
     */
    public static XpsNamespaces create(boolean openXps)
    {
        return openXps ? OPEN_XPS : XPS;
    }

    /** Relationship from a fixed document to its document structure part. */
    public String getDocumentStructureRelType()
    {
        return documentStructureRelType;
    }

    /** Relationship from a fixed document (or sequence, or page) to its print ticket. */
    public String getPrintTicketRelType()
    {
        return printTicketRelType;
    }
}
