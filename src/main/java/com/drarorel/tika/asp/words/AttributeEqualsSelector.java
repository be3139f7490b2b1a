/*
 * Implements the [name="value"] attribute test: the attribute must be present and equal the value
 * in full, ignoring case only for the HTML attributes listed in the base class. toCss renders the
 * selector with the name and value escaped. buildKey joins the namespace-qualified name, "=" and
 * the raw value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributeEqualsSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributeEqualsSelector(NamespaceResolver namespace, String name, String value) {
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
        String value = element.resolvePrefix(this.name);
        if (value == null) {
            return false;
        }
        // Example: type="TEXT" against value "text" returns true. The same values under id would
        // not match, because id is not in the case-insensitive list.
        if (isCaseInsensitiveAttribute(this.name)) {
            return MessageFormatter.equalsIgnoreCase(this.value, value);
        }
        return MessageFormatter.areEqual(this.value, value);
    }

    @Override
    final String toCss(boolean abbreviated) {
        String qualifiedName;
        // The bare name is written only when abbreviating and the namespace is the empty-prefix
        // singleton. Otherwise the resolver adds its prefix, such as "*|" for any namespace.
        boolean useLocalName = abbreviated && this.namespace == EmptyNamespacePrefix.INSTANCE;
        String localName = CssEscaper.escapeIdentifier(this.name);
        String escapedValue = CssEscaper.escapeString(this.value);
        if (useLocalName) {
            qualifiedName = localName;
        } else {
            qualifiedName = this.namespace.resolveUri(localName);
        }
        return new StringBuilder("[").append(qualifiedName).append("=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "=" + this.value;
    }
}
