package com.drarorel.tika.asp.words.internal;

/**
 * Declares no members; it marks an XmlNode that takes no children, such as a document type
 * declaration.
 */
interface XmlLeafNode extends XmlNode
{
}
