/*
 * Declares a byte-array transform that also receives the document, a shape size and an output
 * format code.
 */
package com.drarorel.tika.asp.words;

interface BytesTransformer
{
    byte[] transform(byte[] orig, Document doc, SizeF shapeSize, int oleOutputFormat)
            throws Exception;
}
