/*
 * Hashes a whole byte array in one call with the platform MessageDigest of the given name, using a
 * new instance each time.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the signed references, by Java digest name (see CryptoUtil.getDigestAlgorithm).
 */
public final class DigestUtil
{
    private DigestUtil()
    {
    }

    /**
     * The digest of all of data with the named algorithm, e.g. "SHA-256".
     */
    public static byte[] computeDigest(String algorithm, byte[] data)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            // An unknown name surfaces as an unchecked IllegalStateException that wraps the
            // original exception.
            throw new IllegalStateException(e);
        }
    }
}
