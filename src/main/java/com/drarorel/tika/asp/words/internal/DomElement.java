/*
 * Wraps a DOM element as a container node; attaching a child just appends the child's DOM node.
 */
package com.drarorel.tika.asp.words.internal;

import org.w3c.dom.Element;

/**
 * An XmlNode over a DOM element: it takes children.
 */
final class DomElement extends DomNode implements XmlContainerNode
{
    DomElement(Element element)
    {
        super(element);
    }

    @Override
    public void attach(XmlNode child)
    {
        appendChild(child);
    }
}
