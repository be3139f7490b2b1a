/*
 * Empty package-only base for KeyGenerator types over hash-algorithm types.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractKeyGenerator<T extends HashAlgorithmType> implements KeyGenerator<T> {
    AbstractKeyGenerator() {
    }
}
