/*
 * Matches a name against one fixed element name and can qualify names with an optional namespace
 * prefix.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ElementNameMatcher extends NamespaceResolver {
    private String namespace;
    private String elementName;

    ElementNameMatcher(String namespace, String elementName) {
        StringUtil2.isNotEmpty(elementName);
        this.namespace = namespace;
        this.elementName = elementName;
    }

    /**
     * Compares the configured element name with the given one through MessageFormatter.areEqual.
     */
    @Override
    final boolean matchesUri(String name) {
        return MessageFormatter.areEqual(this.elementName, name);
    }

    @Override
    final String resolveUri(String name) {
        // With namespace "svg", "rect" becomes "svg|rect"; a namespace that StringUtil2.isNotEmpty
        // rejects leaves the name unchanged.
        if (StringUtil2.isNotEmpty(this.namespace)) {
            name = this.namespace + "|" + name;
        }

        return name;
    }
}
