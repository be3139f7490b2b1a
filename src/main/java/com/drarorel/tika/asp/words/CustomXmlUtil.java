/*
 * Writes a custom XML part's properties as a datastoreItem document: the item id, the namespace
 * declaration, and one schemaRef for each schema URI, in collection order.
 */
package com.drarorel.tika.asp.words;

/**
 * The properties of a custom XML part (ds:datastoreItem): its item id and the schemas it refers
 * to, the inverse of DataStoreItemParser.
 */
final class CustomXmlUtil
{
    private CustomXmlUtil()
    {
    }

    /**
     * Writes the datastoreItem of the part and ends the document. strict selects the Strict OOXML
     * namespace of custom XML instead of the transitional one.
     */
    static void writeProperties(CustomXmlPart part, com.drarorel.tika.asp.words.internal.XmlWriter writer, boolean strict)
    {
        writer.startInlineElement("ds:datastoreItem");
        writer.writeAttribute("ds:itemID", part.getId());
        writer.writeAttribute("xmlns:ds", OoxmlNamespaces.lookupNamespace(4, strict));
        writer.writeStartElement("ds:schemaRefs");
        // An empty schema collection still writes an empty schemaRefs element.
        for (String uri : part.getSchemas())
        {
            writer.writeStartElement("ds:schemaRef");
            writer.writeAttribute("ds:uri", uri);
            writer.endElement();
        }
        writer.endElement();
        writer.endDocument();
    }
}
