/*
 * Computes an HMAC over a stream. The constructor maps the hash name through CryptoUtils to a
 * numeric code and from that to a JCA Mac name. write stores a copy of the key, and computeHash
 * needs it to have been called first. Each computeHash builds a new Mac, so nothing carries over
 * between calls and one key can hash several streams in turn.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash (HMAC) over one of the hashes CryptoUtils names (SHA-1, SHA-256, SHA-384, SHA-512,
 * MD5): write sets the key, computeHash gives the HMAC of a whole stream, as the agile
 * encryption's data integrity check computes it.
 */
public final class ByteBuffer3
{
    /**
     * @param hashAlgorithm the hash name as the encryption descriptor gives it ("SHA512", ...)
     */
    public ByteBuffer3(String hashAlgorithm)
    {
        // A code outside the five mapped ones throws from macNameOf here, at construction, rather
        // than when hashing.
        this.macName = macNameOf(CryptoUtils.getHashAlgorithmCode(hashAlgorithm));
    }

    /** Sets the key of the HMAC; a later write replaces it. */
    public void write(byte[] key)
    {
        if (key == null)
            throw new NullPointerException("key");
        // Cloned, so later changes to the caller's array do not alter the key.
        this.key = key.clone();
    }

    /** The HMAC of everything the stream holds from its current position, with the key set. */
    public byte[] computeHash(InputStream stream)
    {
        if (key == null)
            throw new IllegalStateException("The HMAC key is not set.");

        try
        {
            Mac mac = Mac.getInstance(macName);
            // The key spec uses the Mac name itself as its algorithm name.
            mac.init(new SecretKeySpec(key, macName));
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4 KB at a time until read returns 0 or -1; the stream is left open, at its
            // end.
            while ((read = stream.read(buffer, 0, buffer.length)) > 0)
                mac.update(buffer, 0, read);
            return mac.doFinal();
        }
        catch (GeneralSecurityException e)
        {
            // Checked exceptions are wrapped in IllegalStateException, so callers need not declare
            // them.
            throw new IllegalStateException("The HMAC could not be computed.", e);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("The stream could not be read.", e);
        }
    }

    /** The JCA name of the HMAC of a hash code (see CryptoUtils.getHashAlgorithmCode). */
    private static String macNameOf(int hashCode)
    {
        // Codes other than 1, 3, 4, 5 and 8 reach the default and throw.
        switch (hashCode)
        {
            case 1:
                return "HmacSHA1";
            case 3:
                return "HmacSHA256";
            case 4:
                return "HmacSHA384";
            case 5:
                return "HmacSHA512";
            case 8:
                return "HmacMD5";
            default:
                throw new IllegalStateException("Unsupported hash algorithm code: " + hashCode);
        }
    }

    private final String macName;
    private byte[] key;
}
