/*
 * Declares the node-creating methods of one document. Because the interface extends XmlNode, the
 * factory can be passed wherever a node is expected. Only the methods that return XmlContainerNode
 * give results that can take children through attach; every other method returns a node that can
 * only be attached.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Creates the nodes of one XML document, and stands for that document itself: nodes made by it
 * belong to its document.
 */
interface XmlFactory extends XmlNode
{
    XmlNode createComment(String text);

    XmlNode createText(String text);

    XmlNode createCData(String text);

    /**
     * A text node whose content is written as it is.
     */
    XmlNode createRawText(String text);

    /**
     * A text node holding an attribute or element value.
     */
    XmlNode createTextValue(String text);

    /**
     * Gives the document a document type declaration and returns the node for it.
     */
    XmlNode createDoctype(String name, String systemId, String internalSubset);

    /**
     * The document type declaration of the document.
     */
    XmlNode getDoctypeNode();

    XmlNode createProcessingInstruction(String name, String data);

    XmlContainerNode createChildContainer(String name);

    /**
     * Like createChildContainer it returns a container, but it also takes a namespace URI for the
     * new node.
     */
    XmlContainerNode createElementNs(String name, String namespaceUri);

    XmlNode createAttribute(String name, String value);

    XmlNode createAttributeNs(String name, String namespaceUri, String value);

    /**
     * An attribute whose qualified name is "prefix:localName", or localName when the prefix is
     * empty.
     */
    XmlNode createAttributeWithPrefix(String prefix, String localName, String namespaceUri, String value);

    /**
     * The root element of the document, or null while it has none.
     */
    XmlContainerNode createRootContainer();
}
