/*
 * Implements the [name] attribute test, which matches any element that has the attribute, whatever
 * its value. toCss writes the bracketed name, bare or with the namespace prefix. buildKey is the
 * qualified name alone, since there is no value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributePresenceSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;

    AttributePresenceSelector(NamespaceResolver namespace, String name) {
        MessageFormatter.checkNotNull(name);
        MessageFormatter.areEqual(MessageFormatter.toLower(name), name);
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    final boolean matches(XmlNode element, int scope) {
        if (this.namespace instanceof ElementNameMatcher) {
            return false;
        }
        // Any non-null value counts, whatever its content.
        return element.resolvePrefix(this.name) != null;
    }

    @Override
    final String toCss(boolean abbreviated) {
        String qualifiedName;
        // The bare name is used only when abbreviating with the empty-prefix namespace; otherwise
        // the resolver supplies the prefix.
        boolean useLocalName = abbreviated && this.namespace == EmptyNamespacePrefix.INSTANCE;
        String localName = CssEscaper.escapeIdentifier(this.name);
        if (useLocalName) {
            qualifiedName = localName;
        } else {
            qualifiedName = this.namespace.resolveUri(localName);
        }
        return new StringBuilder("[").append(qualifiedName).append("]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name);
    }
}
