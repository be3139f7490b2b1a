/*
 * Reads a schema import element into a SchemaImport. id and schemaLocation go to their setters,
 * and every other attribute, including any namespace attribute, goes through setOtherAttribute.
 * One leading annotation child is read, and parsing ends at the next end tag or at any other
 * child. Exceptions are logged and the partly filled import is returned.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class SchemaImport extends AbstractSchemaReference {

    static SchemaImport parse(XMLStreamReader reader) {
        SchemaImport imp = new SchemaImport();
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if("id".equals(attrName)) {
                    imp.setId(attrValue);
                } else if("schemaLocation".equals(attrName)) {
                    imp.setSchemaLocation(attrValue);
                } else {
                    imp.setOtherAttribute(attrName,attrValue);
                }
            }

            int sequence = 1;
            while(reader.hasNext()) {
                reader.next();
                switch(reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    // After one annotation, sequence 2 makes a repeated annotation fall through to
                    // the return, like any unexpected child.
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        imp.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                        break;
                    }
                    return imp;
                case XMLEvent.END_ELEMENT:
                    return imp;
                }
            }
        } catch(Exception ex) {
            Log.error(ex);
        }
        return imp;
    }
}
