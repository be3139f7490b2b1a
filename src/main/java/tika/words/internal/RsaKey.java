/*
 * Holds an RSA modulus and exponent, each read as an unsigned big-endian number, and raises input
 * to the exponent modulo the modulus.
 */
package tika.words.internal;

import java.math.BigInteger;

public final class RsaKey {
    public RsaKey(byte[] modulus, byte[] exponent) {
        this.modulus = new BigInteger(1, modulus);
        this.exponent = new BigInteger(1, exponent);
    }

    public final byte[] encrypt(byte[] value) {
        // Null or empty input gives an empty array. The output comes from BigInteger.toByteArray,
        // so it may carry a leading zero sign byte or be shorter than the modulus.
        byte[] result = new byte[0];
        if (value != null && value.length > 0) {
            BigInteger input = new BigInteger(1, value);
            BigInteger output = input.modPow(this.exponent, this.modulus);
            result = output.toByteArray();
        }
        return result;
    }

    public final BigInteger getModulus() {
        return modulus;
    }

    public final BigInteger getExponent() {
        return exponent;
    }

    private BigInteger modulus;
    private BigInteger exponent;
}
