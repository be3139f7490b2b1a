/*
 * Abstract RTF output sink that subclasses implement for writing byte elements, single characters
 * and strings, plus flushing, with a shared static ANSI text encoding.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.TextEncoding;

abstract class RtfWriterBase {

    protected RtfWriterBase() {

    }

    abstract void writeElement(ByteBuffer2 element) throws Exception;

    abstract void writeChar(char c) throws Exception;

    abstract void write(String value) throws Exception;

    abstract void flush() throws Exception;

    protected static TextEncoding ansiCharset = TextEncoding.getEncoding(1252); // Windows-1252
}
