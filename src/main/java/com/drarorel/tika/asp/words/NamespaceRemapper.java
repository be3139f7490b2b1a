/*
 * Fixes one direction at construction and sends every URI to the matching OoxmlNamespaces lookup.
 * It keeps no other state, so one instance can serve any number of calls.
 */
package com.drarorel.tika.asp.words;

/**
 * Maps the namespace URIs of copied OOXML markup between the strict and the transitional forms,
 * so that a part read in one conformance class can be written in the other.
 */
final class NamespaceRemapper
{
    /** With toStrict the transitional URIs become strict ones; otherwise strict ones become transitional. */
    NamespaceRemapper(boolean toStrict)
    {
        this.toStrict = toStrict;
    }

    /** The URI in the target form; a URI neither table knows is returned unchanged. */
    final String remap(String namespaceUri)
    {
        // Null is returned as it is, without reaching the lookup.
        if (namespaceUri == null)
            return null;
        return toStrict ? OoxmlNamespaces.toStrict(namespaceUri) : OoxmlNamespaces.toTransitional(namespaceUri);
    }

    final boolean isToStrict()
    {
        return toStrict;
    }

    private final boolean toStrict;
}
