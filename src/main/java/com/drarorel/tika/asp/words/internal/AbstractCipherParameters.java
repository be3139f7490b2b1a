/*
 * Empty base for CipherParameters types; its package-private constructor limits subclasses to this
 * package.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractCipherParameters<T extends HashAlgorithmType> implements CipherParameters<T> {
    AbstractCipherParameters() {
    }
}
