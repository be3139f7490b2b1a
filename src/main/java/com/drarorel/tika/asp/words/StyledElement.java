package com.drarorel.tika.asp.words;

/**
 * Adds boolean state checks on top of XmlNode; the position checks are worked out from the
 * XmlNode links.
 */
interface StyledElement extends XmlNode
{
    boolean hasSingleChild();

    boolean isLeadingNonCollapsible();

    boolean isTrailingNonCollapsible();

    boolean hasCollapsibleChild();

    boolean preservesSpace();

    boolean isTopLevel();

    /**
     * True for an element without a parent or that is its parent's first child.
     */
    default boolean isFirstChild()
    {
        return getParent() == null || getParent().getFirstChild() == this;
    }

    /**
     * True for an element without a parent or that is its parent's last child.
     */
    default boolean isLastChild()
    {
        return getParent() == null || getParent().getLastChild() == this;
    }

    /**
     * True when the node holds something to show. Any element does, as HtmlNode says; only text
     * nodes can be empty.
     */
    default boolean hasContent()
    {
        return true;
    }
}
