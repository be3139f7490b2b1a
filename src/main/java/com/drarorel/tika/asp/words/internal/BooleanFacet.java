/*
 * Reads a facet element from a StAX reader positioned on its start tag into a BooleanFacet. It
 * reads the attributes first, then at most one leading annotation child. After that, the next end
 * tag or any other child element ends parsing.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Facet whose 'fixed' and 'value' attributes are both parsed as booleans and stored as the fixed flag.
 * Returns null when parsing fails or the stream ends before the element is closed.
 */
public final class BooleanFacet extends AbstractFacet {

    /**
     * Attribute values go through Boolean.parseBoolean, which gives true only for "true" in any
     * letter case and false for anything else, such as "1" or "yes". Both fixed and value write
     * the same flag, so the later attribute in document order wins: fixed="true" value="false"
     * leaves it false.
     */
    static BooleanFacet parse(XMLStreamReader reader) {
        BooleanFacet facet = new BooleanFacet();
        try {
            int sequence = 1;
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if("id".equals(attrName)) {
                    facet.setId(attrValue);
                } else if("fixed".equals(attrName)) {
                    boolean trueAttr = java.lang.Boolean.parseBoolean(attrValue);
                    facet.setFixed(trueAttr);
                } else if("value".equals(attrName)) {
                    boolean val = java.lang.Boolean.parseBoolean(attrValue);
                    facet.setFixed(val);
                } else {
                    facet.setOtherAttribute(attrName,attrValue);
                }
            }

            while(reader.hasNext()) {
                reader.next();
                // The break after the annotation keeps the loop running. Text, comments and other
                // event types match no case and are skipped.
                switch(reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        facet.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                        break;
                    }
                    // A second annotation or any other child start ends parsing here. The reader
                    // is left on that child's start tag for the caller.
                    return facet;
                case XMLEvent.END_ELEMENT:
                    return facet;
                }
            }
        } catch(Exception ex) {
            Log.error(ex);
        }
        return null;
    }

    @Override
    public final int getKind() {
        // Kind code 2. The sibling facet classes return other single-bit values such as 1, 32 and
        // 512.
        return 2;
    }
}
