/*
 * Matches an element that carries a given attribute, whatever its value, as a CSS [attr] selector.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class AttributePresentSelector extends AttributeSelectorBase
{
    AttributePresentSelector(NamespaceResolver namespace, String attribute)
    {
        StringUtil.checkNotNull(attribute);
        // The result of this comparison is not used.
        MessageFormatter.areEqual(MessageFormatter.toLowerCase(attribute),
            attribute);
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    final boolean matches(XmlNode node, int pseudoclass)
    {
        // A PrefixedSelector namespace resolver makes this selector match nothing.
        if (namespace instanceof PrefixedSelector)
            return false;
        // Presence means resolveName returned non-null, so an empty attribute value still counts
        // as present.
        return node.resolveName(attribute) != null;
    }

    private NamespaceResolver namespace;
    private String attribute;

    @Override
    final String toSelectorString(boolean omitDefaultNs)
    {
        // With omitDefaultNs set, only the shared NamespacePrefix resolver is left out, and only
        // the escaped name is written.
        boolean isDefault = omitDefaultNs &&
            namespace == NamespacePrefix.INSTANCE;
        String name = NodeUtils.escapeIdentifier(attribute);
        String resolved = isDefault ? name : namespace.resolve(name);
        return "[" + resolved + "]";
    }

    @Override
    protected final String toDebugString()
    {
        return namespace.resolve(attribute);
    }
}
