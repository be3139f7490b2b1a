/*
 * Only chooses which charset SimpleCharsetEntry gets: the result of Encodings.resolveCharset, or
 * none.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An entry of a code page that the JVM does not support. It stays in the provider's tables, so a
 * lookup by number or name finds it, but it has no charset: encoding or decoding with it throws
 * UnsupportedCharsetException. With useJvmNames the descriptor's names are still tried, for a
 * JVM that has gained the charset since the support check.
 */
final class UnsupportedCharsetEntry extends SimpleCharsetEntry
{
    UnsupportedCharsetEntry(CharsetDescriptor descriptor, boolean useJvmNames)
    {
        // With useJvmNames false the charset is always null; with it true, resolveCharset decides.
        super(descriptor, useJvmNames ? Encodings.resolveCharset(descriptor) : null);
    }
}
