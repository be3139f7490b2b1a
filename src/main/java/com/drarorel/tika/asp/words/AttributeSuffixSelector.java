/*
 * Implements the [name$="value"] attribute test: the element matches when the attribute ends with
 * the selector value, ignoring case for the HTML attributes listed in the base class. The suffix
 * is cut from the end of the attribute and compared whole. toCss and buildKey render the selector
 * and its key like the sibling selectors.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributeSuffixSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributeSuffixSelector(NamespaceResolver namespace, String name, String value) {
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
        // An empty value never matches, though every string ends with it.
        if (this.value.length() == 0) {
            return false;
        }
        String value = element.resolvePrefix(this.name);
        if (value == null || value.length() < this.value.length()) {
            return false;
        }
        // Takes the last value.length() characters. Example: attribute "photo.PNG" with value
        // ".png" cuts ".PNG", which fails unless the name is one of the case-insensitive
        // attributes.
        String actualSuffix = value.substring((value.length() - this.value.length()) + 0, (value.length() - this.value.length()) + 0 + this.value.length());
        if (isCaseInsensitiveAttribute(this.name)) {
            return MessageFormatter.equalsIgnoreCase(actualSuffix, this.value);
        }
        return MessageFormatter.areEqual(actualSuffix, this.value);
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
        return new StringBuilder("[").append(qualifiedName).append("$=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "$=" + this.value;
    }
}
