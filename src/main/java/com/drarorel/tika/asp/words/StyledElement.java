package com.drarorel.tika.asp.words;

/**
 * Adds six boolean state checks on top of XmlNode.
 */
interface StyledElement extends XmlNode
{
    boolean hasSingleChild();

    boolean isLeadingNonCollapsible();

    boolean isTrailingNonCollapsible();

    boolean hasCollapsibleChild();

    boolean preservesSpace();

    boolean isTopLevel();
}
