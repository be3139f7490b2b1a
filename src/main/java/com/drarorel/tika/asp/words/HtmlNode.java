/*
 * Base of the parsed-tree nodes. It holds the parent and both sibling links and declares the calls
 * every node answers for serialisation and whitespace handling. The links are plain fields with
 * setters, so nothing here keeps them consistent; code that relinks nodes must update both
 * neighbours together. An element's normalize walk calls applyWhitespace on the way down and up,
 * then reads isCollapsible and isPreserveSpace from the children.
 */
package com.drarorel.tika.asp.words;

/**
 * A node of the parsed HTML tree: an element or a run of text. The parent and sibling links are
 * kept by the parent's InlineNodeList, which sets them as children are added and removed.
 */
abstract class HtmlNode
{
    private HtmlDomElement parent;
    private HtmlNode previousSibling;
    private HtmlNode nextSibling;

    HtmlNode()
    {
    }

    /**
     * The element holding this node, or null for a root or a detached node.
     */
    final HtmlDomElement parentNode()
    {
        return this.parent;
    }

    final void setParent(HtmlDomElement parent)
    {
        this.parent = parent;
    }

    /**
     * The node before this one in its parent, of any kind, or null.
     */
    final HtmlNode previousSiblingNode()
    {
        return this.previousSibling;
    }

    final void setPreviousSibling(HtmlNode node)
    {
        this.previousSibling = node;
    }

    /**
     * The node after this one in its parent, of any kind, or null.
     */
    final HtmlNode nextSiblingNode()
    {
        return this.nextSibling;
    }

    final void setNextSibling(HtmlNode node)
    {
        this.nextSibling = node;
    }

    /**
     * True when the node holds something to show. Any element does; a text node overrides this.
     */
    public boolean hasContent()
    {
        return true;
    }

    /**
     * Writes the node as markup, escaping text as it goes.
     */
    abstract void writeTo(StringBuilder output, XmlNamespaceContext context);

    /**
     * True when the node's white space may be collapsed.
     */
    abstract boolean isCollapsible();

    /**
     * True when the node's white space is kept as it is.
     */
    abstract boolean isPreserveSpace();

    /**
     * Works out how the node's white space is treated; returns false when the node should be
     * dropped.
     */
    protected abstract boolean applyWhitespace(boolean trim, boolean preserve);
}
