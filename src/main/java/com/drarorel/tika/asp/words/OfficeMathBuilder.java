/*
 * Gives a math element reader the steps to append math objects, with or without run properties,
 * create a property slot and parse into it, end and finish the math, and reach the reader and its
 * document context.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds Office Math nodes while a math element is read: math properties are
 * AbstractMathProperties and run properties come as a CountProvider. endMath, finishMath and
 * parseMathProperties may throw.
 */
interface OfficeMathBuilder
{
    void appendMath(AbstractMathProperties mathProps);

    void appendMathWithProperties(AbstractMathProperties mathProps, CountProvider rprObj);

    void endMath() throws Exception;

    CountProvider createMathProperties();

    void finishMath() throws Exception;

    void parseMathProperties(CountProvider propertiesSlot) throws Exception;

    XmlDocumentReaderBase getContext();

    XmlReader getReader();
}
