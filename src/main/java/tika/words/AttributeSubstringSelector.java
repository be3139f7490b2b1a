/*
 * Matches an element whose attribute value contains a given string anywhere, as a CSS
 * [attr*="value"] selector, and renders itself back to that selector text or to a short debug
 * form.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributeSubstringSelector extends AttributeSelectorBase
{
    AttributeSubstringSelector(NamespaceResolver namespace, String attribute,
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
        // A PrefixedSelector namespace resolver makes this selector match nothing.
        if (namespace instanceof PrefixedSelector)
            return false;
        // An empty search string matches nothing, even though every string contains it.
        if (value.length() == 0)
            return false;
        String nodeValue;
        // A missing attribute never matches.
        if ((nodeValue = node.resolveName(attribute)) == null)
            return false;
        // Whether the search ignores case comes from the attribute name; for example, "bc" is
        // found inside "abcd".
        return StringUtil.contains(nodeValue, value,
            isCaseInsensitive(attribute));
    }

    private NamespaceResolver namespace;
    private String attribute;
    private String value;

    @Override
    final String toSelectorString(boolean omitDefaultNs)
    {
        // With omitDefaultNs set, only the shared NamespacePrefix resolver is left out, and only
        // the escaped name is written.
        boolean isDefault = omitDefaultNs &&
            namespace == NamespacePrefix.INSTANCE;
        String name = NodeUtils.escapeIdentifier(attribute);
        String value = NodeUtils.escapeString(this.value);
        String resolved = isDefault ? name : namespace.resolve(name);
        return "[" + resolved + "*=\"" + value + "\"]";
    }

    @Override
    protected final String toDebugString()
    {
        return namespace.resolve(attribute) + "*=" + value;
    }
}
