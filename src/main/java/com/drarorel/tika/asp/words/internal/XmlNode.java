/*
 * Declares an XML node abstraction exposing type, local name, namespace, value and user data, with
 * child appending and attribute setting.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

interface XmlNode
{
    int getNodeType();

    String getLocalName();


    XmlNode appendChild(XmlNode child);

    XmlNode setAttribute(String name, String value);

    ArrayList<XmlNode> getChildren();

    String getValue();

    void setValue(String value);

    String getNamespaceUri();

    Object getUserData();
}
