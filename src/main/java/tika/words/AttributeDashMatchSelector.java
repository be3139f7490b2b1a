/*
 * Matches an element whose attribute equals a value, or starts with that value followed by a dash,
 * and writes itself back as an [attr|="value"] selector. The attribute is read through the node's
 * resolveName, and isCaseInsensitive on the attribute name decides whether both comparisons ignore
 * case. A PrefixedSelector resolver makes the selector match nothing.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributeDashMatchSelector extends AttributeSelectorBase
{
    AttributeDashMatchSelector(NamespaceResolver namespace, String attribute,
        String value)
    {
        StringUtil.checkNotNull(attribute);
        // The result of this comparison is not used.
        MessageFormatter.areEqual(MessageFormatter.toLowerCase(attribute),
            attribute);
        this.namespace = namespace;
        this.attribute = attribute;
        this.value = value;
    }

    @Override
    final boolean matches(XmlNode node, int pseudoclass)
    {
        if (namespace instanceof PrefixedSelector)
            return false;
        String nodeValue;
        // A missing attribute never matches.
        if ((nodeValue = node.resolveName(attribute)) == null)
            return false;
        if (isCaseInsensitive(attribute))
        {
            if (StringUtil.equalsIgnoreCase(nodeValue, value))
                return true;
        }
        else if (MessageFormatter.areEqual(nodeValue,
            value))
            return true;
        // Example: for value "en", "en" already matched above, "en-US" matches here because its
        // first three characters equal "en-", and "english" fails.
        String withDash = value + '-';
        // A shorter value cannot start with the dashed form, and this check keeps the substring
        // below in range.
        if (nodeValue.length() < withDash.length())
            return false;
        nodeValue = nodeValue.substring(0, 0 + withDash.length());
        return (isCaseInsensitive(attribute))
            ? StringUtil.equalsIgnoreCase(nodeValue,
            withDash)
            : MessageFormatter.areEqual(nodeValue,
                withDash);
    }

    private NamespaceResolver namespace;
    private String attribute;
    private String value;

    @Override
    final String toSelectorString(boolean omitDefaultNs)
    {
        // Only the shared NamespacePrefix resolver can be dropped from the output, and only when
        // omitDefaultNs is set; any other resolver always writes its prefix form.
        boolean isDefault = omitDefaultNs &&
            namespace == NamespacePrefix.INSTANCE;
        String name = NodeUtils.escapeIdentifier(attribute);
        String value = NodeUtils.escapeString(this.value);
        String resolved = isDefault ? name : namespace.resolve(name);
        return "[" + resolved + "|=\"" + value + "\"]";
    }

    @Override
    protected final String toDebugString()
    {
        return namespace.resolve(attribute) + "|=" + value;
    }
}
