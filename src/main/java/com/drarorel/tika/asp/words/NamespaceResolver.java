/*
 * Contract for a namespace that checks a URI and resolves a prefix.
 */
package com.drarorel.tika.asp.words;

abstract class NamespaceResolver {
    abstract boolean matchesUri(String uri);

    abstract String resolveUri(String prefix);
}
