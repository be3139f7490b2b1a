/*
 * Navigates an XML tree through next, previous, owner and root links and a child array. It reads
 * the local name, namespace, prefix, value text and attribute values by a name pair.
 */
package tika.words;

/**
 * Represents a node in an XML structure.
 */
interface XmlNode
{
    XmlNode getNext();
    
    XmlNode getPrevious();
    
    XmlNode getOwner();
    
    XmlNode getRoot();
    
    XmlNode[] getChildren();
    
    String resolveName(String p0);
    
    String[] getAttributeNames();
    
    String getLocalName();
    
    String getAttributeValue(String p0, String p1);
    
    String getNamespace2();
    
    String getPrefix();
    
    String getValueText();
    
    boolean hasContent();
}
