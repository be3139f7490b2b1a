package com.drarorel.tika.asp.words.internal;

/**
 * A decryptor built for a key and the parameters of its algorithm (CipherFactory.createDecoder). It is typed by the parameters
 * that name its algorithm, as SignatureParameters is.
 */
public interface CipherDecoder<T extends HashAlgorithmType>
{
}
