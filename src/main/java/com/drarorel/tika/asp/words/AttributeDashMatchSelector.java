/*
 * Implements the [name|="value"] attribute test: an element matches when the attribute equals the
 * value, or starts with the value followed by a hyphen. Matching reads the attribute through the
 * element and ignores case for the HTML attributes listed in the base class. toCss and buildKey
 * render the same three fields, one as CSS text and one as a lookup key.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributeDashMatchSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributeDashMatchSelector(NamespaceResolver namespace, String name, String value) {
        MessageFormatter.checkNotNull(name);
        MessageFormatter.areEqual(MessageFormatter.toLower(name), name);
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode element, int scope) {
        // A selector built with an ElementNameMatcher namespace matches no element at all.
        if (this.namespace instanceof ElementNameMatcher) {
            return false;
        }
        // A null result means the attribute is absent, which fails the test.
        String value = element.resolvePrefix(this.name);
        if (value == null) {
            return false;
        }
        if (isCaseInsensitiveAttribute(this.name)) {
            if (MessageFormatter.equalsIgnoreCase(value, this.value)) {
                return true;
            }
        } else if (MessageFormatter.areEqual(value, this.value)) {
            return true;
        }
        // Example: value "en" gives prefix "en-", so "en-US" matches and "english" does not. The
        // length check keeps substring from running past the end of a shorter value.
        String prefix = this.value + '-';
        if (value.length() < prefix.length()) {
            return false;
        }
        String actualPrefix = value.substring(0, 0 + prefix.length());
        if (isCaseInsensitiveAttribute(this.name)) {
            return MessageFormatter.equalsIgnoreCase(actualPrefix, prefix);
        }
        return MessageFormatter.areEqual(actualPrefix, prefix);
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
        return new StringBuilder("[").append(qualifiedName).append("|=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "|=" + this.value;
    }
}
