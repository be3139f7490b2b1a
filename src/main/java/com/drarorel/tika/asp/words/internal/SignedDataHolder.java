/*
 * Wraps a byte array as an immutable value. The array is cloned on the way in and on the way out,
 * and equality and hashing go by content, not by array identity.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * An octet string of a CMS structure, such as the subject key identifier of a signer or the
 * encrypted digest (signature value) of a signer info.
 */
public final class SignedDataHolder
{
    public SignedDataHolder(byte[] octets)
    {
        if (octets == null)
            throw new NullPointerException("octets");
        // Because of the clone, a caller that later changes its own array leaves this holder
        // unchanged.
        this.octets = octets.clone();
    }

    /**
     * The holder itself, a holder for a byte array, or null for null; any other value throws
     * IllegalArgumentException.
     */
    public static SignedDataHolder getInstance(Object value)
    {
        // A byte array goes through the constructor and so is copied; getInstance never shares the
        // caller's array.
        if (value == null || value instanceof SignedDataHolder)
            return (SignedDataHolder) value;
        if (value instanceof byte[])
            return new SignedDataHolder((byte[]) value);
        throw new IllegalArgumentException("Cannot make an octet string of " + value.getClass().getName() + ".");
    }

    /** A copy of the octets. */
    public byte[] getOctets()
    {
        return octets.clone();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Arrays.equals compares contents, so two holders of equal bytes are equal and, through
        // Arrays.hashCode, hash alike.
        return obj instanceof SignedDataHolder && Arrays.equals(octets, ((SignedDataHolder) obj).octets);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(octets);
    }

    private final byte[] octets;
}
