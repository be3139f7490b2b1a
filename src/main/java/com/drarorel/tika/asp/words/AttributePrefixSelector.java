/*
 * Implements the [name^="value"] attribute test: the element matches when the attribute starts
 * with the selector value. The comparison ignores case for the HTML attributes listed in the base
 * class. toCss writes the escaped form with ^=, and buildKey joins the qualified name, ^= and the
 * raw value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributePrefixSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributePrefixSelector(NamespaceResolver namespace, String name, String value) {
        MessageFormatter.checkNotNull(name);
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode element, int scope) {
        if (this.namespace instanceof ElementNameMatcher) {
            return false;
        }
        // An empty selector value never matches, even though every string starts with the empty
        // string.
        if (this.value.length() == 0) {
            return false;
        }
        String value = element.resolvePrefix(this.name);
        // An absent attribute, or one shorter than the value, fails here before substring, which
        // would otherwise throw.
        if (value == null || value.length() < this.value.length()) {
            return false;
        }
        // Example: value "im" and attribute "image/png" cut "im", which is a match. For type, "IM"
        // matches too, because type is case-insensitive.
        String actualPrefix = value.substring(0, 0 + this.value.length());
        if (isCaseInsensitiveAttribute(this.name)) {
            return MessageFormatter.equalsIgnoreCase(actualPrefix, this.value);
        }
        return MessageFormatter.areEqual(actualPrefix, this.value);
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
        return new StringBuilder("[").append(qualifiedName).append("^=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "^=" + this.value;
    }
}
