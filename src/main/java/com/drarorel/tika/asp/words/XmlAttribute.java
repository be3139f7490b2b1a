/*
 * Holds one attribute's name, value, namespace URI and prefix, taken from an InternalXmlReader or
 * given directly for a namespace declaration, and orders attributes for canonical XML output.
 * compareTo picks its rule by whether this attribute is a namespace declaration. isEqualTo,
 * containsAttribute and AttributeComparator all reuse compareTo, so equality means comparing to
 * zero rather than matching every field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.InternalXmlReader;

/**
 * Represents XML attribute value.
 */

final class XmlAttribute {

    /**
     * Creates new instance of attribute.
     */
    XmlAttribute(InternalXmlReader reader) {
        // Copies the reader's current node, so the reader must be positioned on the attribute when
        // this runs.
        this.name = reader.getName();
        this.value = reader.getValue();
        this.namespaceUri = reader.getNamespaceURI();
        this.prefix = reader.getPrefix();
    }

    /**
     * Creates new instance of namespace attribute.
     */
    XmlAttribute(String name, String value) {
        // Namespace URI and prefix stay null here.
        this.name = name;
        this.value = value;
    }

    /**
     * Verifies whether canonical form of attribute is present in specified collection.
     */
    final boolean containsAttribute(Iterable<XmlAttribute> attributes) {
        for (XmlAttribute attr : attributes) {
            if (isEqualTo(attr))
                return true;
        }

        return false;
    }

    /**
     * Verifies whether attributes are equal.
     */
    final boolean isEqualTo(XmlAttribute rhs) {
        // Regular attributes are compared only by namespace and name, so two attributes that
        // differ just in value count as equal.
        return compareTo(rhs) == 0;
    }

    /**
     * Compares attributes according to canonical XML rules.
     */
    final int compareTo(XmlAttribute rhs) {
        return this.isNamespace()
                ? compareNamespaceDeclarations(rhs)
                : compareRegularAttributes(rhs);
    }

    /**
     * Defines order of attributes that represent namespace declarations.
     */
    private int compareNamespaceDeclarations(XmlAttribute rhs) {
        // Declarations sort by name first, then by value.
        int result = MessageFormatter.compare(this.name, rhs.name);
        if (result != 0)
            return result;

        return MessageFormatter.compare(this.value, rhs.value);
    }

    /**
     * Defines order of regular attributes.
     */
    private int compareRegularAttributes(XmlAttribute rhs) {
        // Example: an attribute without a namespace sorts before a namespaced one, giving -1 from
        // its side and 1 from the other. Two namespaced attributes sort by URI, and by name when
        // their URIs match.
        if (MessageFormatter.areEqual(this.namespaceUri, rhs.namespaceUri))
            return MessageFormatter.compare(this.name, rhs.name);

        if (StringUtil2.isNotEmpty(this.namespaceUri)) {
            return !StringUtil2.isNotEmpty(rhs.namespaceUri)
                    ? 1
                    : MessageFormatter.compare(this.namespaceUri, rhs.namespaceUri);
        }

        return StringUtil2.isNotEmpty(rhs.namespaceUri) ? -1 : MessageFormatter.compare(this.name, rhs.name);
    }

    /**
     * Gets attribute name.
     */
    final String getName() {
        return name;
    }

    /**
     * Gets attribute value.
     */
    final String getValue() {
        return value;
    }

    /**
     * Verifies whether attribute represents namespace declaration.
     */
    final boolean isNamespace() {
        // A declaration is either an attribute with the xmlns prefix or the plain xmlns attribute.
        return "xmlns".equals(this.prefix) || "xmlns".equals(this.name);
    }

    private String name;
    private String value;
    private String namespaceUri;
    private String prefix;
}
