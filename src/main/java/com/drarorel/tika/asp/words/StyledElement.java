package com.drarorel.tika.asp.words;

/**
 * Adds six boolean state checks on top of XmlNode.
 */
interface StyledElement extends XmlNode
{
    boolean isHidden();

    boolean isEnabled();

    boolean isVisible();

    boolean isLocked();

    boolean isReadOnly();

    boolean isDefault();
}
