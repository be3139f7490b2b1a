/*
 * Exposes a typed key and encodes parameter objects into bytes.
 */
package com.drarorel.tika.asp.words.internal;

public interface KeyEncoder<T extends HashAlgorithmType> {
    T getKey();

    byte[] encodeParams(ParameterSpecs.Parameters params);
}
