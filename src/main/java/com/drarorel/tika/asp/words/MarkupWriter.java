/*
 * Writes markup by element: starting, ending or closing elements by name, empty elements,
 * attributes, text, raw strings and comments, plus adding styles and reporting whether it is
 * writable.
 */
package com.drarorel.tika.asp.words;

interface MarkupWriter
{
    void startInlineElement(String elementName);

    void endDocument();

    void writeStartElement(String elementName);

    void endElement();

    void closeElementNamed(String elementName);

    void writeEmptyElement(String elementName);

    void writeText(String value);

    void writeRawString(String value);

    void writeComment(String text);

    void writeAttribute(String name, String value);

    void addStyle(PropertySet styles);

    boolean isWritable();
}
