package com.drarorel.tika.asp.words;

/**
 * Receives the pieces of a generated-content sequence in order: an attribute value of the
 * element, the value of a counter, all values of a nested counter joined by a format, and
 * literal text.
 */
interface ResourceRelationWriter
{
    void writeAttr(String name);

    void writeCounter(String name);

    void writeCounters(String name, String format);

    void writeLiteral(String text);
}
