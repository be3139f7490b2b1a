/*
 * Pairs a required private key with its signature algorithm identifier and signs byte arrays with
 * them. Each sign call builds a new JCA Signature, initializes it with the key, feeds it the data
 * and returns the signature bytes.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The private key a signer signs with, and the signature algorithm it uses (its object
 * identifier, such as DigestAlgorithmIds.SHA1_WITH_RSA_ENCRYPTION).
 */
public final class SigningKey
{
    public SigningKey(PrivateKey key, AlgorithmId algorithm)
    {
        if (key == null)
            throw new NullPointerException("key");
        if (algorithm == null)
            throw new NullPointerException("algorithm");
        this.key = key;
        this.algorithm = algorithm;
    }

    public AlgorithmId getAlgorithmId()
    {
        return algorithm;
    }

    public PrivateKey getKey()
    {
        return key;
    }

    /**
     * The signature of the data with the key, by the algorithm's object identifier as the
     * platform's providers know it.
     */
    public byte[] sign(byte[] data) throws SigningException
    {
        try
        {
            // The JCA order getInstance, initSign, update, sign is required. A fresh Signature per
            // call keeps calls independent. A key that does not suit the algorithm fails in
            // initSign with InvalidKeyException, which is a GeneralSecurityException and so
            // becomes a SigningException.
            Signature signature = Signature.getInstance(algorithm.getAlgorithm());
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        }
        catch (GeneralSecurityException e)
        {
            throw new SigningException("Cannot sign with algorithm " + algorithm + ".", e);
        }
    }

    private final PrivateKey key;
    private final AlgorithmId algorithm;
}
