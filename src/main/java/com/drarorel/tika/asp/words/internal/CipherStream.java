package com.drarorel.tika.asp.words.internal;

/**
 * A signing stream made for one key and hash algorithm (SignerInfoGeneratorFactory.createStream). It is typed by the parameters
 * that name its algorithm, as SignatureParameters is.
 */
public interface CipherStream<T extends HashAlgorithmType>
{
}
