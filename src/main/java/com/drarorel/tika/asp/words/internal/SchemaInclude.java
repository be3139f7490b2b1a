/*
 * Reads a schema include element. id and schemaLocation use the inherited setters, while namespace
 * is kept in this class's own field and exposed through getNamespace. Other attributes go through
 * setOtherAttribute. After the attributes, one optional annotation child is consumed, and the next
 * end tag or other child ends parsing. Exceptions are logged and the partial result is returned.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class SchemaInclude extends AbstractSchemaReference {
    /**
     * Null until a namespace attribute is read; parse is the only code here that assigns it.
     */
    private String namespace;

    static SchemaInclude parse(XMLStreamReader reader) {
        SchemaInclude incl = new SchemaInclude();

        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if("id".equals(attrName)) {
                    incl.setId(attrValue);
                } else if("namespace".equals(attrName)) {
                    // Written directly rather than through a setter, which works because parse is
                    // a static member of the same class.
                    incl.namespace = attrValue;
                } else if("schemaLocation".equals(attrName)) {
                    incl.setSchemaLocation(attrValue);
                } else {
                    incl.setOtherAttribute(attrName,attrValue);
                }
            }

            int sequence = 1;
            while(reader.hasNext()) {
                reader.next();
                switch(reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        incl.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                        break;
                    }
                    return incl;
                case XMLEvent.END_ELEMENT:
                    return incl;
                }
            }
        } catch(Exception ex) {
            Log.error(ex);
        }
        return incl;
    }

    public final String getNamespace() {
        return namespace;
    }
}
