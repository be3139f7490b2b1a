/*
 * Read-only view of an XML node. It gives access to the parent, children and siblings, prefix
 * resolution, attribute names and values, text, tag name, namespace and language.
 */
package com.drarorel.tika.asp.words;

interface XmlNode {

	XmlNode getParent();

	XmlNode getFirstChild();

	XmlNode getLastChild();

	XmlNode getNextSibling();

	XmlNode[] getChildren();

	String resolvePrefix(String prefix);

	String[] getAttributeNames();

	String getLanguage();

	String getAttributeValue(String target, String attributeName);

	String getTextContent();

	String getTagName();

	String getElementNamespace();

	boolean isElement();
}
