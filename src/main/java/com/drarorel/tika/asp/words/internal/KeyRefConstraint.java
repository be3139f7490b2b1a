/*
 * Reads and checks a keyref identity constraint, which names another constraint through its refer
 * attribute. parse fills id, name and referKey, then reads annotation, selector and field children
 * in that order. validate adds a check that refer was given. validateIdentity resolves referKey
 * through the context's element declarations and checks the target it finds. parse has no try
 * block, so reader exceptions propagate to the caller instead of being logged.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public final class KeyRefConstraint extends IdentityConstraint {
    /**
     * Starts as QualifiedName.EMPTY, so a missing refer attribute leaves a non-null placeholder that
     * validate reports as empty.
     */
    private QualifiedName referKey = QualifiedName.EMPTY;

    public static KeyRefConstraint parse(XMLStreamReader reader) throws XMLStreamException {
        KeyRefConstraint keyref = new KeyRefConstraint();

        int attrCount = reader.getAttributeCount();
        // Only the local part of each attribute's QName is compared, so a namespace prefix on an
        // attribute makes no difference to matching.
        for (int i = 0; i < attrCount; i++) {
            QName qname = reader.getAttributeName(i);
            String attrName = qname.getLocalPart();
            String attrValue = reader.getAttributeValue(i);
            if("id".equals(attrName)) {
                keyref.setId(attrValue);
            } else if("name".equals(attrName)) {
                keyref.setName(attrValue);
            } else if("refer".equals(attrName)) {
                // The helper receives the reader and the index rather than attrValue. Its
                // QualifiedName result replaces the EMPTY default.
                keyref.referKey = SchemaUtil.readAttributeQName(reader,i);
            } else {
                keyref.setOtherAttribute(attrName,attrValue);
            }
        }

        // The order rules match KeyConstraint: sequence 1 accepts an annotation, sequence up to 2
        // a selector, and sequence up to 3 any number of fields. Any other child returns with the
        // reader left on its start tag.
        int sequence = 1;
        while(reader.hasNext()) {
            reader.next();
            switch(reader.getEventType()) {
            case XMLEvent.START_ELEMENT:

                if(sequence <= 1 && "annotation".equals(reader.getLocalName())) {
                    AnnotationInfo annotation = AnnotationParser.parse(reader);
                    keyref.setAnnotation(annotation);
                    sequence = 2; //max one occurrence
                    break;
                }

                if(sequence <= 2 && "selector".equals(reader.getLocalName())) {
                    XPathSelector selector = XPathSelector.read(reader);
                    keyref.setSelector(selector);
                    sequence = 3; //max one occurrence
                    break;
                }

                if(sequence <= 3 && "field".equals(reader.getLocalName())) {
                    sequence = 3;
                    if(keyref.getSelector() == null) {
                        String[] messages = {"selector must be defined before field declarations", null};
                    }
                    XPathSelector field = XPathSelector.read(reader);
                    keyref.getFields().add(field);
                    break;
                }
                return keyref;
            case XMLEvent.END_ELEMENT:
                return keyref;
            }
        }
        return keyref;
    }


    @Override
    public final int validate(ValidationContext context) {
        // The base result is not returned directly. The count returned is errorCount, raised by
        // one when referKey is null or empty, for example when no refer attribute was present.
        super.validate(context);
        if(referKey == null || referKey.isEmpty()) {
            (new String[1])[0] = "refer must be present";
            errorCount++;
        }
        return errorCount;
    }

    @Override
    public final int validateIdentity(ValidationContext context) throws Exception {
        ElementDeclarations elements = context.getElementDeclarations();
        // A name that resolves to nothing and a component that is not an IdentityConstraint both
        // leave target null. Both cases produce the same single increment.
        SchemaComponent component = elements.lookup(referKey);
        IdentityConstraint target = null;
        if(component instanceof IdentityConstraint) {
            target = (IdentityConstraint)component;
        }

        if(target == null) {
            (new String[1])[0] = "Target key was not found.";
            validationResult++;
        } else {
            // A keyref target counts one error and skips the field-count comparison. Otherwise, a
            // keyref with two fields pointing at a key with three fields adds one.
            if(target instanceof KeyRefConstraint) {
                (new String[1])[0] = "Target identity constraint was keyref.";
                validationResult++;
            } else {
                if(target.getFields().getCount() != this.getFields().getCount()) {
                    (new String[1])[0] = "Target identity constraint has different number of fields.";
                    validationResult++;
                }
            }
        }
        
        return validationResult;
    }

    public final QualifiedName getReferKey() {
        return referKey;
    }
}
