package com.drarorel.tika.asp.words.internal;

/**
 * The parameters of a cipher, typed by the parameters that name its algorithm, as
 * SignatureParameters is for signatures.
 */
public interface CipherParameters<T extends HashAlgorithmType>
{
}
