/*
 * A single shared resolver whose private constructor leaves INSTANCE as the only object; it
 * matches a URI only when MessageFormatter.isNullOrEmpty is false for it, and it resolves "ns" to
 * "|ns".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class EmptyNamespacePrefix extends NamespaceResolver {

    private EmptyNamespacePrefix() {}
    
    @Override
    final boolean matchesUri(String uri) {
        return !MessageFormatter.isNullOrEmpty(uri);
    }

    @Override
    final String resolveUri(String uri) {
        return "|" + uri;
    }
    
    static EmptyNamespacePrefix INSTANCE =
        new EmptyNamespacePrefix();
}
