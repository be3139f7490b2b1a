/*
 * Reads a facet whose value attribute is dropped: only id and unrecognised attributes are
 * recorded, and setValue is overridden to discard whatever it is given. Attribute errors are
 * logged and parsing continues. The child-element loop sits outside the try, so an
 * XMLStreamException from the reader reaches the caller.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class IgnoredValueFacet extends AbstractFacet {

    public static IgnoredValueFacet parse(XMLStreamReader reader) throws XMLStreamException {
        IgnoredValueFacet facet = new IgnoredValueFacet();

        //parse attributes
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if("id".equals(attrName)) {
                    facet.setId(attrValue);
                } else if("fixed".equals(attrName)) {
                    // 'fixed' is parsed but not stored
                    Boolean.parseBoolean(attrValue);
                } else if("value".equals(attrName)) {
                    // 'value' is ignored
                } else {
                    // Reached only for names other than id, fixed and value. So fixed never
                    // reaches the extra attributes, and value is not kept anywhere.
                    facet.setOtherAttribute(attrName,attrValue);
                }
            }    
        } catch(Exception ex) {
            Log.error(ex);
        }

        //parse sub-elements
        int sequence = 1;
        while(reader.hasNext()) {
            reader.next();
            // Here a non-annotation child start tag, or a second annotation, does not end parsing.
            // It is passed over and the loop moves on to the next event.
            switch (reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        facet.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                    }
                    break;
                // Returns on the first end tag reached, whichever element it closes.
                case XMLEvent.END_ELEMENT:
                    return facet;
            }
        }
        // Reached only when the reader has no more events. The facet is returned as filled so far,
        // not null.
        return facet;
    }

    /**
     * The whiteSpace facet (32), whose value the reader does not keep.
     */
    @Override
    public final int getKind() {
        return 32;
    }

    /**
     * Attribute 'value' is ignored.
     * @param value the value to be set.
     */
    @Override
    public final void setValue(String value) {
        //do nothing
    }
}
