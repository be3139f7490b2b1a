/*
 * Matches an element whose attribute value starts with a given string, as a CSS [attr^="value"]
 * selector, and renders itself back to that selector text or to a short debug form.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributePrefixSelector extends AttributeSelectorBase
{
    AttributePrefixSelector(NamespaceResolver namespace, String attribute,
        String value)
    {
        StringUtil.checkNotNull(attribute);
        this.namespace = namespace;
        this.attribute = attribute;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode node, int pseudoclass)
    {
        if (namespace instanceof PrefixedSelector)
            return false;
        // An empty prefix matches nothing, instead of every element that has the attribute.
        if (value.length() == 0)
            return false;
        String nodeValue;
        if ((nodeValue = node.resolveName(attribute)) == null)
            return false;
        // A value shorter than the prefix cannot start with it, and this check keeps the substring
        // below in range; for example, prefix "ab" against "abc" compares "ab" with "ab".
        if (nodeValue.length() < value.length())
            return false;
        nodeValue = nodeValue.substring(0, 0 + value.length());
        // Whether case is ignored depends on the attribute name, not on the value being compared.
        return (isCaseInsensitive(attribute))
            ? StringUtil.equalsIgnoreCase(nodeValue,
            value)
            : MessageFormatter.areEqual(nodeValue,
                value);
    }

    private NamespaceResolver namespace;
    private String attribute;
    private String value;

    @Override
    final String toSelectorString(boolean omitDefaultNs)
    {
        boolean isDefault = omitDefaultNs &&
            namespace == NamespacePrefix.INSTANCE;
        String name = NodeUtils.escapeIdentifier(attribute);
        String value = NodeUtils.escapeString(this.value);
        String resolved = isDefault ? name : namespace.resolve(name);
        return "[" + resolved + "^=\"" + value + "\"]";
    }

    @Override
    protected final String toDebugString()
    {
        return namespace.resolve(attribute) + "^=" + value;
    }
}
