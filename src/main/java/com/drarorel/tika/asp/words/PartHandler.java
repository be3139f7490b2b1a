/*
 * Declares the paired element read and write hooks that every subclass must implement.
 */
package com.drarorel.tika.asp.words;

abstract class PartHandler
{
    abstract void readElement(XmlDocumentReaderBase element)
            throws Exception;

    abstract void writeElement(XmlDocumentReaderBase element)
            throws Exception;
}
