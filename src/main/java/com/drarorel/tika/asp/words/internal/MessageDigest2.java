/*
 * Wraps a digest value as an immutable attribute: the array is copied when stored and when
 * returned. equals, hashCode and toString all work on the bytes, so two attributes with the same
 * digest are equal.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * The value of the message-digest attribute of a signer info: the digest of the signed content,
 * made with the signer's digest algorithm (an OCTET STRING in the encoded attribute).
 */
public final class MessageDigest2
{
    public MessageDigest2(byte[] digest)
    {
        if (digest == null)
            throw new NullPointerException("digest");
        // Copying the array means that later changes to the caller's array leave this attribute
        // unchanged.
        this.digest = digest.clone();
    }

    /** A copy on each call, so changing it leaves the attribute as it was. */
    public byte[] getDigest()
    {
        return digest.clone();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares the bytes, not the array objects, so separately made copies of one digest are
        // equal.
        return obj instanceof MessageDigest2 && Arrays.equals(((MessageDigest2) obj).digest, digest);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode works on the bytes too, so it agrees with equals.
        return Arrays.hashCode(digest);
    }

    @Override
    public String toString()
    {
        return StringUtil2.toHex(digest);
    }

    private final byte[] digest;
}
