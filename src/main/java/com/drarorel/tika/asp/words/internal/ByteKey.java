/*
 * Wraps a byte array and computes its Arrays.hashCode once, at construction. equals compares the
 * stored hashes before comparing the bytes, so keys with different hashes are rejected without
 * walking the arrays.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * A byte array as a hash key: keys are equal when their bytes are. The array is kept as given, so
 * it must not change while the key is in a map.
 */
public final class ByteKey
{
    /**
     * The key of no bytes.
     */
    public static final ByteKey EMPTY = new ByteKey(new byte[0]);

    private final byte[] bytes;
    private final int hash;

    public ByteKey(byte[] bytes)
    {
        if (bytes == null)
        {
            throw new NullPointerException("bytes");
        }
        this.bytes = bytes;
        // Computed only here, so a later change to the array does not show in hashCode.
        this.hash = Arrays.hashCode(bytes);
    }

    /**
     * The bytes of the key, not a copy.
     */
    public byte[] toByteArray()
    {
        return this.bytes;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof ByteKey))
        {
            return false;
        }
        ByteKey other = (ByteKey)obj;
        // Equal hashes do not prove equal keys, so Arrays.equals decides those cases.
        return this.hash == other.hash && Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }
}
