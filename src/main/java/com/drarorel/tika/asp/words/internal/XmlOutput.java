/*
 * Element-level XML writing: start and end elements, text, attributes, and single elements written
 * conditionally or from typed values.
 */
package com.drarorel.tika.asp.words.internal;

public interface XmlOutput
{
    void writeStartElement(String name) throws Exception;

    void endElement() throws Exception;

    void writeElementString(String name, String value);

    void writeElementIfNotEmpty(String name, String value);

    void writeElementIfSet(String name, DateValue date);

    void writeIntElement(String name, int value);

    void writeText(String text) throws Exception;

    void writeAttribute(String name, String value) throws Exception;
}
