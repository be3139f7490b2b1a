/*
 * Implements the [name~="value"] attribute test: the attribute's value is split on whitespace, and
 * the element matches when any one word equals the selector value. Case is ignored only for the
 * HTML attributes listed in the base class. toCss and buildKey render the selector and its key in
 * the same shape as the other attribute selectors.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttributeIncludesSelector extends AbstractAttributeSelector {
    private NamespaceResolver namespace;
    private String name;
    private String value;

    AttributeIncludesSelector(NamespaceResolver namespace, String name, String value) {
        MessageFormatter.checkNotNull(name);
        MessageFormatter.areEqual(MessageFormatter.toLower(name), name);
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode node, int scope) {
        if (this.namespace instanceof ElementNameMatcher) {
            return false;
        }
        String attributeValue = node.resolvePrefix(this.name);
        if (attributeValue == null) {
            return false;
        }
        // Each word from the split is compared on its own, so the selector value must equal one
        // whole word, not part of one.
        String[] words = StyleValueHelper.splitWhitespace(attributeValue);
        for (int i = 0; i < words.length; i++) {
            // The case rule is looked up again for each word, but the result never changes within
            // the loop, since it depends only on the name.
            if (isCaseInsensitiveAttribute(this.name)) {
                if (MessageFormatter.equalsIgnoreCase(this.value, words[i])) {
                    return true;
                }
            } else if (MessageFormatter.areEqual(this.value, words[i])) {
                return true;
            }
        }
        return false;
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
        return new StringBuilder("[").append(qualifiedName).append("~=\"").append(escapedValue).append("\"]").toString();
    }

    @Override
    protected final String buildKey() {
        return this.namespace.resolveUri(this.name) + "~=" + this.value;
    }
}
