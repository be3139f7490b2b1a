package com.drarorel.tika.asp.words.internal;

/**
 * The parameters of a signature scheme, typed by the parameters that name its algorithm.
 */
public interface SignatureParameters<T extends HashAlgorithmType>
{
}
