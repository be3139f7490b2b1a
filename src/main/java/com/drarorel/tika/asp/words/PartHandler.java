package com.drarorel.tika.asp.words;

/**
 * Handles one kind of element in both directions; either direction may throw any exception.
 */
abstract class PartHandler
{
    abstract void readElement(Element2 element)
            throws Exception;

    abstract void writeElement(Element2 element)
            throws Exception;
}
