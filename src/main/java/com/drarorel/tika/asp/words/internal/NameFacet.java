/*
 * Parses a name-valued facet element. The id, fixed and value attributes fill the facet, with
 * value kept as the raw attribute string, and other attributes are stored by local name. At most
 * one annotation child is consumed; after that, the first other child start or any end tag
 * finishes parsing. Errors are logged and the facet built so far is returned, so the result is
 * never null.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class NameFacet extends AbstractFacet {

    static NameFacet parse(XMLStreamReader reader) {
        NameFacet facet = new NameFacet();
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if ("id".equals(attrName)) {
                    facet.setId(attrValue);
                } else if ("fixed".equals(attrName)) {
                    // parseBoolean maps an unrecognised string such as "yes" or "1" to false.
                    boolean fixed = Boolean.parseBoolean(attrValue);
                    facet.setFixed(fixed);
                } else if ("value".equals(attrName)) {
                    facet.setValue(attrValue);
                } else {
                    facet.setOtherAttribute(attrName,attrValue);
                }
            }

            int sequence = 1;
            while(reader.hasNext()) {
                reader.next();
                switch(reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        facet.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                        break;
                    }
                    // Returning on an unexpected child leaves the reader on that child's start tag
                    // for the caller.
                    return facet;
                case XMLEvent.END_ELEMENT:
                    return facet;
                }
            }
        } catch(Exception ex) {
            Log.error(ex);
        }
        return facet;
    }

    @Override
    public final int getKind() {
        return 128;
    }
}
