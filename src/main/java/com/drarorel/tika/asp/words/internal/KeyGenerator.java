package com.drarorel.tika.asp.words.internal;

/**
 * A generator of key material for the hash algorithm type T; AbstractKeyGenerator is its base.
 *
 * @param <T> the algorithm type the keys are made for
 */
public interface KeyGenerator<T extends HashAlgorithmType> {}
