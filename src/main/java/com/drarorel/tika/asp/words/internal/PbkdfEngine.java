/*
 * Implements PBKDF2 with javax.crypto. The constructor fixes the HMAC algorithm name from the
 * digest, and init must run before any generate call to supply the password, salt and iteration
 * count. Both generate overloads call derive, which computes the bytes with a new Mac each time.
 * Neither overload uses its Parameter argument.
 */
package com.drarorel.tika.asp.words.internal;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 8018, section 5.2) over the HMAC of a digest: each block of the derived key is
 * the XOR of the iterated HMACs of the salt and the block number. The purpose a key is asked for
 * does not change the result.
 *
 * @param <T> the parameters the engine was made for
 */
final class PbkdfEngine<T extends KeyParameters>
{
    PbkdfEngine(T parameters, DigestOids.StandardParameters digest)
    {
        this.parameters = parameters;
        // The digest name loses its hyphens: "SHA-256" becomes "HmacSHA256".
        this.macName = "Hmac" + digest.getAlgorithm().getName().replace("-", "");
    }

    /**
     * The password bytes, the salt and the iteration count of the derivation.
     */
    void init(byte[] password, byte[] salt, int iterationCount)
    {
        // Counts below 1 are rejected before any field is set, so a failed init keeps the earlier
        // values.
        if (iterationCount < 1)
            throw new IllegalArgumentException("iteration count must be at least 1");
        this.password = ArrayUtils.copy(password);
        this.salt = ArrayUtils.copy(salt);
        this.iterationCount = iterationCount;
    }

    T getParameters()
    {
        return this.parameters;
    }

    /**
     * Derives length bytes of key material.
     */
    byte[] generate(Parameter parameter, int length)
    {
        return derive(length);
    }

    /**
     * Derives length + secondLength bytes and splits them: the first piece (a key) takes the first
     * length bytes, the second piece (an initialisation vector) the rest.
     */
    byte[][] generate(Parameter parameter, int length, int secondLength)
    {
        // Example: length 32 and secondLength 16 derive 48 bytes; bytes 0–31 become the key and
        // bytes 32–47 the vector.
        byte[] material = derive(length + secondLength);
        byte[] first = new byte[length];
        byte[] second = new byte[secondLength];
        System.arraycopy(material, 0, first, 0, length);
        System.arraycopy(material, length, second, 0, secondLength);
        return new byte[][] { first, second };
    }

    private byte[] derive(int length)
    {
        // A null password is taken to mean init has not run.
        if (this.password == null)
            throw new IllegalStateException("PBKDF2 engine is not initialised.");
        try
        {
            Mac mac = Mac.getInstance(this.macName);
            // An empty password is a valid PBKDF2 input, but SecretKeySpec refuses an empty key;
            // HMAC pads the key with zeros, so a single zero byte gives the same result.
            byte[] key = this.password.length == 0 ? new byte[1] : this.password;
            mac.init(new SecretKeySpec(key, this.macName));
            int blockLength = mac.getMacLength();
            byte[] result = new byte[length];
            int offset = 0;
            // Blocks are numbered from 1, and the loop stops once length bytes are filled, so a
            // zero length makes no block.
            for (int block = 1; offset < length; block++)
            {
                mac.update(this.salt);
                // The block number is appended as four big-endian bytes.
                mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
                // doFinal also resets the Mac to its key, so the next update starts a fresh HMAC
                // without another init.
                byte[] u = mac.doFinal();
                byte[] t = u.clone();
                for (int i = 1; i < this.iterationCount; i++)
                {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++)
                        t[j] ^= u[j];
                }
                // The last block is cut short: 40 bytes from a 32-byte HMAC take the whole first
                // block and 8 bytes of the second.
                int count = Math.min(blockLength, length - offset);
                System.arraycopy(t, 0, result, offset, count);
                offset += count;
            }
            return result;
        }
        catch (java.security.GeneralSecurityException e)
        {
            // A missing HMAC algorithm or an unusable key comes out as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private final T parameters;
    private final String macName;
    private byte[] password;
    private byte[] salt;
    private int iterationCount;
}
