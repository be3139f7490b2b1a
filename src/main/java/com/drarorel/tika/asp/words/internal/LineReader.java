/*
 * Declares four reading operations for subclasses and adds peekChar and readAll as final aliases
 * of peek and readToEnd. Overriding the abstract methods therefore changes both names at once.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A reader of text: characters one by one, lines, or all that is left. Subclasses read from a
 * source of their own (InputSourceReader decodes an InputSource). Lines end at "\r\n", "\r" or
 * "\n"; readLine does not return the line break.
 */
public abstract class LineReader
{
    /** The next character without consuming it, or -1 at the end. */
    public abstract int peek() throws Exception;

    /** Reads one character, or returns -1 at the end. */
    public abstract int read() throws Exception;

    /** The next line without its line break, or null at the end. */
    public abstract String readLine() throws Exception;

    /** All the characters left. */
    public abstract String readToEnd() throws Exception;

    /** As peek. */
    public final int peekChar() throws Exception
    {
        return peek();
    }

    /** As readToEnd. */
    public final String readAll() throws Exception
    {
        return readToEnd();
    }
}
