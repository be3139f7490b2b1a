/*
 * Reads a key identity constraint: the id and name attributes, then children in the order
 * annotation, selector, field, where field may repeat. The sequence counter enforces that order: 1
 * before anything, 2 after an annotation, and 3 once a selector or field has been read. An
 * out-of-order or unknown child stops parsing and returns what was built. Exceptions are logged
 * and the partial constraint is still returned.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class KeyConstraint extends IdentityConstraint {

    @Override
    public final int validate(ValidationContext context) {
        // Adds no checks beyond the inherited IdentityConstraint validation and returns its count
        // unchanged.
        return super.validate(context);
    }

    public static KeyConstraint parse(XMLStreamReader reader) {
        KeyConstraint constraint = new KeyConstraint();
        try {
            int attrCount = reader.getAttributeCount();
            for(int i = 0; i < attrCount; i++) {
                String attrName = reader.getAttributeLocalName(i);
                String attrValue = reader.getAttributeValue(i);
                if("id".equals(attrName)) {
                    constraint.setId(attrValue);
                } else if("name".equals(attrName)) {
                    constraint.setName(attrValue);
                } else {
                    constraint.setOtherAttribute(attrName,attrValue);
                }
            }

            int sequence = 1;
            while(reader.hasNext()) {
                reader.next();
                switch(reader.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                        AnnotationInfo annotation = AnnotationParser.parse(reader);
                        constraint.setAnnotation(annotation);
                        sequence = 2; //max one occurrence
                        break;
                    }

                    // Accepted when sequence is 1 or 2, so the selector may come with or without a
                    // leading annotation. Setting 3 afterwards rejects both a second selector and
                    // a late annotation.
                    if(sequence <= 2 && "selector".equals(reader.getLocalName())) {
                        XPathSelector selector = XPathSelector.read(reader);
                        constraint.setSelector(selector);
                        sequence = 3; //max one occurrence
                        break;
                    }

                    // A field keeps sequence at 3, so any number of fields may follow. Example:
                    // annotation, selector, field, field reads all four elements, while selector
                    // then annotation returns at the annotation's start tag.
                    if(sequence <= 3 && "field".equals(reader.getLocalName())) {
                        sequence = 3;
                        if(constraint.getSelector() == null) {
                            String[] messages = {"selector must be defined before field declarations", null};
                        }
                        // Selector and field elements are both read with XPathSelector.read. Each
                        // field is appended, in document order, to the list from getFields.
                        XPathSelector field = XPathSelector.read(reader);
                        constraint.getFields().add(field);
                        break;
                    }
                    return constraint;
                case XMLEvent.END_ELEMENT:
                    return constraint;
                }
            }
        } catch(Exception ex) {
            Log.error(ex);
        }
        return constraint;
    }

    @Override
    public final int validateIdentity(ValidationContext context) throws Exception {
        // Reports zero problems without consulting the context.
        return 0;
    }
}
