package com.drarorel.tika.asp.words.internal;

/**
 * An encryptor built for a key and the parameters of its algorithm (CipherFactory.createEncoder). It is typed by the parameters
 * that name its algorithm, as SignatureParameters is.
 */
public interface CipherEncoder<T extends HashAlgorithmType>
{
}
