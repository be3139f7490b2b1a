/*
 * Resolves the charset for the simplified Chinese code pages, falling back to GB18030 when
 * Encodings.resolveCharset finds none of the descriptor's names.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;

/**
 * An entry of the simplified Chinese code pages 936, 10008 and 54936. Each is a subset of
 * GB18030, so when the JVM knows none of the descriptor's names the entry encodes and decodes with
 * GB18030 instead of failing.
 */
final class SpecialCharsetEntry extends SimpleCharsetEntry
{
    SpecialCharsetEntry(CharsetDescriptor descriptor)
    {
        super(descriptor, resolve(descriptor));
    }

    /**
     * Must be static because it runs in the argument of the super call, before the instance
     * exists.
     */
    private static Charset resolve(CharsetDescriptor descriptor)
    {
        Charset charset = Encodings.resolveCharset(descriptor);
        return charset != null ? charset : Charset.forName("GB18030");
    }
}
