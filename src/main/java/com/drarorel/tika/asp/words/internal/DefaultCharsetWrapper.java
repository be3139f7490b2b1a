/*
 * Passes UTF-8 to the Encodings base and only changes whether its preamble is given out;
 * getPreamble, equals and hashCode are the only overrides.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 whose byte order mark is a choice: with emitIdentifier set the preamble is EF BB BF,
 * otherwise a stream written in it starts with no mark. The writers of XML parts use it without the
 * mark.
 */
public final class DefaultCharsetWrapper extends Encodings
{
    public DefaultCharsetWrapper(boolean emitIdentifier)
    {
        super(65001, StandardCharsets.UTF_8);
        this.emitIdentifier = emitIdentifier;
    }

    @Override
    public byte[] getPreamble()
    {
        // Without the mark a new empty array is returned on every call.
        return emitIdentifier ? super.getPreamble() : new byte[0];
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two wrappers that differ only in emitIdentifier are unequal, and hashCode folds the flag
        // in (base hash times 2, plus 1 when set) so equal objects keep equal hashes.
        return super.equals(obj) && obj instanceof DefaultCharsetWrapper
                && ((DefaultCharsetWrapper) obj).emitIdentifier == emitIdentifier;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 2 + (emitIdentifier ? 1 : 0);
    }

    private final boolean emitIdentifier;
}
