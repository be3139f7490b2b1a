package com.drarorel.tika.asp.words.internal;

/**
 * A signer builder made for one key and hash algorithm (SignerInfoGeneratorFactory.createBuilder). It is typed by the parameters
 * that name its algorithm, as SignatureParameters is.
 */
public interface CipherBuilder<T extends HashAlgorithmType>
{
}
