package com.drarorel.tika.asp.words.internal;

/**
 * A source of random bytes for keys, salts and initialization vectors. The caller supplies the
 * array, and the bytes land in it.
 */
public interface RandomSource {
    void nextBytes(byte[] bytes);
}
