/*
 * Holds a signer's required digest algorithm identifier and computes digests with it. Each call
 * creates a fresh MessageDigest from the identifier's algorithm string, and provider failures are
 * turned into SigningException.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * How a signer computes digests: the digest algorithm it uses for the content and the signed
 * attributes (an object identifier such as the SHA-256 one), and the computation itself.
 */
public final class SignerConfig
{
    public SignerConfig(AlgorithmId digestAlgorithm)
    {
        if (digestAlgorithm == null)
            throw new NullPointerException("digestAlgorithm");
        this.digestAlgorithm = digestAlgorithm;
    }

    public AlgorithmId getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /**
     * The digest of the data by the configured algorithm, by its object identifier as the
     * platform's providers know it.
     */
    public byte[] digest(byte[] data) throws SigningException
    {
        try
        {
            // A new MessageDigest per call means no digest state is shared between calls or
            // threads. An algorithm no provider knows surfaces as NoSuchAlgorithmException, a
            // GeneralSecurityException, which is caught below.
            return MessageDigest.getInstance(digestAlgorithm.getAlgorithm()).digest(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new SigningException("Cannot compute a digest with algorithm " + digestAlgorithm + ".", e);
        }
    }

    private final AlgorithmId digestAlgorithm;
}
