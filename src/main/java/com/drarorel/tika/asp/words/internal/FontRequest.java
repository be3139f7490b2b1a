/*
 * Value object describing a wanted font by PANOSE, metrics, signature flags, family, pitch,
 * charset and flags. equals and hashCode both cover all seven fields, so equal requests hash alike
 * and can serve as map keys.
 */
package com.drarorel.tika.asp.words.internal;

public final class FontRequest
{
    public FontRequest(Panose panose, FontCategory metrics, FlagSet signature, int family, int pitch, int charset, int flags)
    {
        this.panose = panose;
        this.metrics = metrics;
        this.signature = signature;
        this.family = family;
        this.pitch = pitch;
        this.charset = charset;
        this.flags = flags;
    }

    public final Panose getPanose()
    {
        return this.panose;
    }

    public final FontCategory getMetrics()
    {
        return this.metrics;
    }

    public final FlagSet getSignature()
    {
        return this.signature;
    }

    public final int getFamily()
    {
        return this.family;
    }

    public final int getPitch()
    {
        return this.pitch;
    }

    public final int getCharset()
    {
        return this.charset;
    }

    public final int getFlags()
    {
        return this.flags;
    }

    /**
     * Panose, metrics and signature must be non-null here and in hashCode, or a
     * NullPointerException is thrown.
     */
    private boolean fieldsEqual(FontRequest other)
    {
        return this.panose.equals(other.panose)
            && this.metrics.equals(other.metrics)
            && this.signature.equals(other.signature)
            && this.family == other.family
            && this.pitch == other.pitch
            && this.charset == other.charset
            && this.flags == other.flags;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (NodeUtils.referenceEquals(null, obj)) return false;
        if (NodeUtils.referenceEquals(this, obj)) return true;
        // Requires exactly the same runtime class, not merely an instance of it.
        if (obj.getClass() != this.getClass()) return false;
        return this.fieldsEqual((FontRequest)obj);
    }

    @Override
    public final int hashCode()
    {
        // Each step is (result * 397) ^ next because * binds tighter than ^; with hashes 1 and 2,
        // 1 * 397 ^ 2 = 399. Overflow wraps silently, which does not matter for hashing.
        int result = this.panose.hashCode();
        result = result * 397 ^ this.metrics.hashCode();
        result = result * 397 ^ this.signature.hashCode();
        result = result * 397 ^ this.family;
        result = result * 397 ^ this.pitch;
        result = result * 397 ^ this.charset;
        result = result * 397 ^ this.flags;
        return result;
    }

    private Panose panose;
    private FontCategory metrics;
    private FlagSet signature;
    private int family;
    private int pitch;
    private int charset;
    private int flags;
}
