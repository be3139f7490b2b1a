/*
 * Creates a cipher encoder and a matching decoder from one KeyWrapContext and algorithm type.
 */
package com.drarorel.tika.asp.words.internal;

public interface CipherFactory<T extends HashAlgorithmType> {
    CipherEncoder<T> createEncoder(KeyWrapContext key, T algorithm);

    CipherDecoder<T> createDecoder(KeyWrapContext key, T algorithm);
}
