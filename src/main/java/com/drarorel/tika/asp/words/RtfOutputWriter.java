/*
 * Abstract sink for RTF output that takes byte chunks, single characters and strings and can be
 * flushed. Subclasses share one code page 1252 encoding, which is loaded once when the class is
 * initialized.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;

abstract class RtfOutputWriter
{
    abstract void writeElement(ByteBuffer2 textChunk)throws Exception;

    abstract void writeChar(char character)throws Exception;

    abstract void write(String text)throws Exception;

    abstract void flush()throws Exception;

    protected static Encodings codePage1252;

    protected RtfOutputWriter()
    {
    }

    static
    {
        codePage1252 = Encodings.getEncoding(1252);
    }
}
