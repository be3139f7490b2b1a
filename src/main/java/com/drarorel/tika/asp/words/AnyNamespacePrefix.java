/*
 * Singleton namespace resolver that matches any namespace URI and renders a name with the "*|"
 * prefix, so "href" becomes "*|href".
 */
package com.drarorel.tika.asp.words;

final class AnyNamespacePrefix extends NamespaceResolver {
    static AnyNamespacePrefix INSTANCE = new AnyNamespacePrefix();

    private AnyNamespacePrefix() {
    }

    @Override
    final boolean matchesUri(String uriPart) {
        return true;
    }

    @Override
    final String resolveUri(String localName) {
        return new StringBuilder("*|").append(localName).toString();
    }
}
