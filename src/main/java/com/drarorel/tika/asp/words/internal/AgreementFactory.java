/*
 * Creates a KeyEncoder from a destroyable key holder and an algorithm type.
 */
package com.drarorel.tika.asp.words.internal;

public interface AgreementFactory<T extends HashAlgorithmType> {
    KeyEncoder<T> createEncoder(DestroyableKeyHolder key, T algorithm);
}
