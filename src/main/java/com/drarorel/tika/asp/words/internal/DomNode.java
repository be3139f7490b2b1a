/*
 * Adapts either a DOM node or a DoctypeInfo to XmlNode by testing the wrapped object's type in
 * each method. For anything that is not a DOM node, reads give null, zero or an empty list, while
 * writes throw IllegalStateException. getChildren builds fresh wrappers, making elements
 * DomElement so they can take children. appendChild reaches a child's DOM node through its
 * getUserData.
 */
package com.drarorel.tika.asp.words.internal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * An XmlNode over a DOM node (or over the DoctypeInfo of a declaration made by createDoctype).
 * The wrapped object is the user data; a node type is the DOM's node type code.
 */
class DomNode implements XmlNode
{
    DomNode(Object node)
    {
        this.node = node;
    }

    @Override
    public int getNodeType()
    {
        if (node instanceof Node)
            return ((Node) node).getNodeType();
        if (node instanceof DoctypeInfo)
            return Node.DOCUMENT_TYPE_NODE;
        // 0 is not a DOM node type code, so it marks a wrapped object that is neither a DOM node
        // nor a DoctypeInfo.
        return 0;
    }

    /**
     * The local name, or the node name for nodes made without a namespace (and "#text",
     * "#comment" ... for the other kinds).
     */
    @Override
    public String getLocalName()
    {
        if (node instanceof Node)
        {
            Node n = (Node) node;
            return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        }
        if (node instanceof DoctypeInfo)
            return ((DoctypeInfo) node).getName();
        return null;
    }

    /**
     * Appends the child's DOM node and returns the child. Nodes that take no children (text,
     * attributes, declarations) refuse it as the DOM does.
     */
    @Override
    public XmlNode appendChild(XmlNode child)
    {
        // Both sides must be real DOM nodes; a DoctypeInfo wrapper on either side is refused.
        if (!(node instanceof Node) || !(child.getUserData() instanceof Node))
            throw new IllegalStateException("This node cannot take the child.");
        Node target = (Node) node;
        Node added = (Node) child.getUserData();
        // The DOM does not take attributes as children, so an attribute is set on the element
        // instead, replacing any attribute with the same namespace and local name.
        if (added.getNodeType() == Node.ATTRIBUTE_NODE && target instanceof Element)
            ((Element) target).setAttributeNodeNS((org.w3c.dom.Attr) added);
        else
            target.appendChild(added);
        return child;
    }

    /**
     * Sets the attribute on an element and returns this node.
     */
    @Override
    public XmlNode setAttribute(String name, String value)
    {
        if (!(node instanceof Element))
            throw new IllegalStateException("Only an element has attributes.");
        ((Element) node).setAttribute(name, value);
        return this;
    }

    @Override
    public ArrayList<XmlNode> getChildren()
    {
        ArrayList<XmlNode> children = new ArrayList<XmlNode>();
        // A new list and new wrappers are made on each call, so changing the list does not touch
        // the DOM.
        if (node instanceof Node)
        {
            NodeList list = ((Node) node).getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
                children.add(wrap(list.item(i)));
        }
        return children;
    }

    /**
     * The value of an attribute, text, comment or processing instruction; the text content of an
     * element.
     */
    @Override
    public String getValue()
    {
        if (!(node instanceof Node))
            return null;
        Node n = (Node) node;
        // getNodeValue is always null for an element in the DOM, so the text content, which joins
        // all descendant text, is used instead.
        return n.getNodeType() == Node.ELEMENT_NODE ? n.getTextContent() : n.getNodeValue();
    }

    @Override
    public void setValue(String value)
    {
        if (!(node instanceof Node))
            throw new IllegalStateException("This node has no value.");
        Node n = (Node) node;
        if (n.getNodeType() == Node.ELEMENT_NODE)
            n.setTextContent(value);
        else
            n.setNodeValue(value);
    }

    @Override
    public String getNamespaceUri()
    {
        return node instanceof Node ? ((Node) node).getNamespaceURI() : null;
    }

    /**
     * The wrapped DOM node (or DoctypeInfo).
     */
    @Override
    public Object getUserData()
    {
        return node;
    }

    private static XmlNode wrap(Node n)
    {
        return n.getNodeType() == Node.ELEMENT_NODE ? new DomElement((Element) n) : new DomNode(n);
    }

    protected Object node;
}
