/*
 * Turns a token facet element into a TokenFacet. id, fixed and value are stored, with value as the
 * unconverted string, and unknown attributes go to setOtherAttribute. A single leading annotation
 * child is consumed, and the next other child start or end tag finishes parsing. Exceptions are
 * logged and the facet built so far is returned rather than null.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class TokenFacet extends AbstractFacet {

    static TokenFacet parse(XMLStreamReader reader) {
        TokenFacet facet = new TokenFacet();
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if ("id".equals(attrName)) {
                    facet.setId(attrValue);
                } else if ("fixed".equals(attrName)) {
                    // Only "true", ignoring case, yields a fixed facet; "TRUE" counts, "1" does
                    // not.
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
                    // Any child start other than a first annotation stops here, with the reader
                    // still positioned on that child.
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
        return 64;
    }
}
