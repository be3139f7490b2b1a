/*
 * Applies raw RSA to a byte array with no padding: the input, read as an unsigned big-endian
 * number, is raised to the exponent modulo the modulus.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigInteger;

public final class RsaEncryptor
{
    public RsaEncryptor(final byte[] modulus, final byte[] exponent)
    {
        this.modulus = new BigInteger(1, modulus);
        this.exponent = new BigInteger(1, exponent);
    }

    public final byte[] encrypt(final byte[] data)
    {
        if (data == null || data.length <= 0)
        {
            return new byte[0];
        }
        final BigInteger number = new BigInteger(1, data);
        final BigInteger val = number.modPow(this.exponent, this.modulus);
        // toByteArray gives a two's-complement big-endian array, so the result can carry a leading
        // zero byte or be shorter than the modulus.
        return val.toByteArray();
    }

    public final BigInteger getModulus()
    {
        return this.modulus;
    }

    public final BigInteger getExponent()
    {
        return this.exponent;
    }

    private BigInteger modulus;

    private BigInteger exponent;
}
