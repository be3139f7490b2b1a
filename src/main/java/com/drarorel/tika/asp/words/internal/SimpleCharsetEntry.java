/*
 * Encoding table entry that adds nothing to Encodings but its two constructors. One leaves the
 * charset for Encodings to resolve from the descriptor; the other passes a charset already chosen.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An encoding of the charset providers' tables, built from its descriptor alone: the charset is
 * the first of the descriptor's names that the JVM supports.
 */
class SimpleCharsetEntry extends Encodings
{
    SimpleCharsetEntry(CharsetDescriptor descriptor)
    {
        super(descriptor);
    }

    SimpleCharsetEntry(CharsetDescriptor descriptor, java.nio.charset.Charset charset)
    {
        super(descriptor, charset);
    }
}
