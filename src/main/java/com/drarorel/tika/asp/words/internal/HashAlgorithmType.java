package com.drarorel.tika.asp.words.internal;

/**
 * The parameters that name a cryptographic algorithm (a digest, a cipher, a key or signature
 * scheme): the factories and generators of the crypto layer are typed by them.
 */
public interface HashAlgorithmType
{
    /**
     * The algorithm and its parameters, as they are encoded.
     */
    NamedValue2 getParameters();
}
