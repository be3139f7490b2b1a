/*
 * Parses a value-bearing facet element into a ValueStringFacet. id, fixed and the value string are
 * stored, and other attributes go to setOtherAttribute by local name. The reader then consumes at
 * most one leading annotation child and returns at the next end tag or at any other child start. A
 * thrown exception is logged, and the facet as filled up to that point is returned.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class ValueStringFacet extends AbstractFacet {

    static ValueStringFacet parse(XMLStreamReader reader) {
        ValueStringFacet facet = new ValueStringFacet();
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if ("id".equals(attrName)) {
                    facet.setId(attrValue);
                } else if ("fixed".equals(attrName)) {
                    boolean fixed = Boolean.parseBoolean(attrValue);
                    facet.setFixed(fixed);
                } else if ("value".equals(attrName)) {
                    // value is handed to setValue as the attribute's raw string, without
                    // conversion.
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
                    // Reaching this return means an unexpected child or a repeated annotation. The
                    // reader is left on that element's start tag.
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
        return 256;
    }
}
