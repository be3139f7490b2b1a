/*
 * Callers share the single INSTANCE; every instance compares equal and hashes to the fixed 5, and
 * getEncoded hands out a new array each time.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The ASN.1 NULL that stands as the parameters of an algorithm identifier which takes none but
 * must carry a parameters field (as rsaEncryption does); it encodes as the two bytes 05 00.
 */
public final class NullParameters
{
    public static final NullParameters INSTANCE = new NullParameters();

    private NullParameters()
    {
    }

    /** The DER encoding: tag 5 (NULL), length 0. */
    public byte[] getEncoded()
    {
        // A fresh array on each call, so a caller that changes it leaves later encodings intact.
        return new byte[] { 0x05, 0x00 };
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof NullParameters;
    }

    @Override
    public int hashCode()
    {
        return 5;
    }
}
