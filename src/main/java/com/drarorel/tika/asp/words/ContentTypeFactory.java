/*
 * Maps a small kind number to a package relationship type string, taking most of them from an
 * OoxmlNamespaces instance for the transitional or the strict form. The two instances are built
 * once and shared; the thumbnail type is the same in both forms, and the custom XML type is built
 * from a namespace lookup. An unknown kind throws instead of returning a value.
 */
package com.drarorel.tika.asp.words;

/**
 * Relationship types of an OOXML package by their kind number, in the transitional or the strict
 * form: 0 the main document, 1 the core properties, 2 the extended properties, 3 the custom
 * properties, 4 the thumbnail, 21 an ink content part (Word relates ink parts as custom XML) and
 * 56 the web extension task panes.
 */
final class ContentTypeFactory
{
    /**
     * Static use only; no instances.
     */
    private ContentTypeFactory()
    {
    }

    /**
     * The relationship type of the kind; strict picks the strict form where the two differ.
     */
    static String create(int kind, boolean strict)
    {
        OoxmlNamespaces namespaces = strict ? STRICT : TRANSITIONAL;
        switch (kind)
        {
            case 0:
                return namespaces.getMainDocumentType();
            case 1:
                return namespaces.getCoreRelationshipType();
            case 2:
                return namespaces.getExtendedPropertiesRelationship();
            case 3:
                return namespaces.getCustomPropertiesRelationship();
            case 4:
                return "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail";
            case 21:
                // Appends "/customXml" to namespace 0 of the chosen form.
                return OoxmlNamespaces.lookupNamespace(0, strict) + "/customXml";
            case 56:
                return namespaces.getTaskPanesRelType();
            default:
                // Unsupported kinds fail here, so a caller never receives a null type.
                throw new IllegalArgumentException("Unknown relationship type kind: " + kind);
        }
    }

    private static final OoxmlNamespaces TRANSITIONAL = new OoxmlNamespaces(false);
    private static final OoxmlNamespaces STRICT = new OoxmlNamespaces(true);
}
