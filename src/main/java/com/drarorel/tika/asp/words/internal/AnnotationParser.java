/*
 * Walks one annotation element with a StAX reader, collecting its attributes and the text of its
 * appinfo and documentation children into an AnnotationInfo. parse owns the outer loop and hands
 * each child to readContent, which consumes the child through its end tag. That is why the only
 * end tag parse itself sees is the annotation's own.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads an xs:annotation element of a schema.
 */
public final class AnnotationParser {
    private AnnotationParser() {
    }

    /**
     * The reader stands on the annotation's start tag. Reads id and other attributes, then the
     * appinfo and documentation children in any order; other children are skipped. Returns with
     * the reader on the annotation's end tag, so the caller's next read moves past it.
     */
    public static AnnotationInfo parse(XMLStreamReader reader) throws XMLStreamException {
        AnnotationInfo annotation = new AnnotationInfo();
        // Attributes are read before the first next() because the reader exposes them only while
        // it stands on the start tag.
        int attrCount = reader.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = reader.getAttributeLocalName(i);
            String attrValue = reader.getAttributeValue(i);
            if ("id".equals(attrName)) {
                annotation.setId(attrValue);
            } else {
                annotation.setOtherAttribute(attrName, attrValue);
            }
        }

        while (reader.hasNext()) {
            reader.next();
            switch (reader.getEventType()) {
            case XMLEvent.START_ELEMENT:
                if ("appinfo".equals(reader.getLocalName())) {
                    annotation.getAppInfo().add(readContent(reader));
                } else if ("documentation".equals(reader.getLocalName())) {
                    annotation.getDocumentation().add(readContent(reader));
                } else {
                    // Unknown children are still consumed whole, so their end tags cannot reach
                    // the END_ELEMENT case and end the annotation early.
                    readContent(reader);
                }
                break;
            case XMLEvent.END_ELEMENT:
                return annotation;
            }
        }
        // When the input runs out before the end tag, whatever was gathered so far is returned.
        return annotation;
    }

    /**
     * The character data of the element the reader stands on and of everything inside it. Returns
     * with the reader on the element's end tag.
     */
    private static String readContent(XMLStreamReader reader) throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        // Depth starts at 1 for the element already entered. For
        // <documentation>a<b>c</b>d</documentation> it goes 1, 2, 1, 0 and the text is "acd":
        // nested tags are dropped and comments are ignored.
        int depth = 1;
        while (depth > 0 && reader.hasNext()) {
            reader.next();
            switch (reader.getEventType()) {
            case XMLEvent.START_ELEMENT:
                depth++;
                break;
            case XMLEvent.END_ELEMENT:
                depth--;
                break;
            case XMLEvent.CHARACTERS:
            case XMLEvent.CDATA:
            case XMLEvent.SPACE:
                text.append(reader.getText());
                break;
            }
        }
        return text.toString();
    }
}
