/*
 * Implements the [name*="value"] attribute test: the element matches when the attribute contains
 * the selector value anywhere. Case is ignored for the HTML attributes listed in the base class.
 * toCss and buildKey render the same name, operator and value, one as selector text and one as a
 * key.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributeSubstringSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributeSubstringSelector(NamespaceResolver namespace, String name, String value) {
        MessageFormatter.checkNotNull(name);
        MessageFormatter.areEqual(MessageFormatter.toLower(name), name);
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode element, int scope) {
        if (this.namespace instanceof ElementNameMatcher) {
            return false;
        }
        // An empty selector value never matches, although every string contains it.
        if (this.value.length() == 0) {
            return false;
        }
        String value = element.resolvePrefix(this.name);
        if (value == null) {
            return false;
        }
        // The name's case rule is handed to the search as its flag. The search runs only once the
        // value is known to be non-empty and the attribute present.
        return StringUtil2.contains(value, this.value, isCaseInsensitiveAttribute(this.name));
    }

    @Override
    final String toCss(boolean abbreviated) {
        String qualifiedName;
        boolean useLocalName = abbreviated && this.namespace == EmptyNamespacePrefix.INSTANCE;
        String localName = CssEscaper.escapeIdentifier(this.name);
        String escapedValue = CssEscaper.escapeString(this.value);
        if (useLocalName) {
            qualifiedName = localName;
        } else {
            qualifiedName = this.namespace.resolveUri(localName);
        }
        return new StringBuilder("[").append(qualifiedName).append("*=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "*=" + this.value;
    }
}
