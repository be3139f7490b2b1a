/*
 * Creates a cipher builder or a cipher stream from one key holder and algorithm type.
 */
package com.drarorel.tika.asp.words.internal;

public interface SignerInfoGeneratorFactory<T extends HashAlgorithmType> {
    CipherBuilder<T> createBuilder(KeyHolder keyHolder, T hashAlgorithmType);

    CipherStream<T> createStream(KeyHolder keyHolder, T hashAlgorithmType);
}
