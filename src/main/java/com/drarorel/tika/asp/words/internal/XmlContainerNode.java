package com.drarorel.tika.asp.words.internal;

/**
 * An XmlNode that takes children (an element, or the document itself): only values typed as a
 * container can have nodes attached to them.
 */
interface XmlContainerNode extends XmlNode
{
    /**
     * Adds child as the last child of this node.
     */
    void attach(XmlNode child);
}
