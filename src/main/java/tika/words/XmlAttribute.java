/*
 * Captures one XML attribute's name, value, namespace URI and prefix, either from an XmlReader's
 * current node or from a given name and value, and defines how attributes are ordered and
 * compared. Namespace declarations compare by name and then value, ordinary attributes by
 * namespace URI and then name. contains and isEqualTo both test for a zero compareTo result.
 */
package tika.words;

final class XmlAttribute {
    XmlAttribute(tika.words.internal.XmlReader reader)
    {
        name = reader.getName();
        value = reader.getValue();
        namespaceUri = reader.getNamespaceURI();
        prefix = reader.getPrefix();
    }

    /**
     * The namespace URI and prefix stay null, so isNamespace depends on the name alone.
     */
    XmlAttribute(String name2, String value2)
    {
        name = name2;
        value = value2;
    }

    final boolean contains(Iterable<XmlAttribute> attributes)
    {
        for (XmlAttribute current: attributes)
        if (isEqualTo(current))
            return true;

        return false;
    }

    /**
     * For ordinary attributes in the same namespace only names are compared, so two attributes
     * that differ only in value count as equal.
     */
    final boolean isEqualTo(XmlAttribute other)
    {
        if (compareTo(other) == 0)
            return true;

        return false;
    }

    final int compareTo(XmlAttribute other)
    {
        if (isNamespace())
            return compareNamespaceAttributes(other);
        return compareRegularAttributes(other);
    }

    private int compareNamespaceAttributes(XmlAttribute other)
    {
        int result;
        if ((result = tika.words.internal.MessageFormatter.compare(name, other.name)) != 0)
            return result;

        return tika.words.internal.MessageFormatter.compare(value, other.value);
    }

    /**
     * Unqualified attributes sort before qualified ones, so an empty-namespace attribute compared
     * with a namespaced one gives -1; two attributes in different namespaces compare by URI
     * without looking at names.
     */
    private int compareRegularAttributes(XmlAttribute other)
    {
        if (tika.words.internal.MessageFormatter.isEqual(namespaceUri, other.namespaceUri))
            return tika.words.internal.MessageFormatter.compare(name, other.name);

        if (!tika.words.internal.StringUtil.isNotEmpty(namespaceUri))
            return !tika.words.internal.StringUtil.isNotEmpty(other.namespaceUri) ? tika.words.internal.MessageFormatter.compare(name, other.name) : -1;

        if (!tika.words.internal.StringUtil.isNotEmpty(other.namespaceUri))
            return 1;

        return tika.words.internal.MessageFormatter.compare(namespaceUri, other.namespaceUri);
    }

    final String getName() {return name;}
    final String getValue() {return value;}

    final boolean isNamespace()
    {
        if ("xmlns".equals(prefix) || "xmlns".equals(name))
            return true;
        return false;
    }

    private String name;
    private String value;
    private String namespaceUri;
    private String prefix;
}
