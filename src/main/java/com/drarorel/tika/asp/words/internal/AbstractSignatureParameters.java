/*
 * Empty package-only base for SignatureParameters types over hash-algorithm types.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractSignatureParameters<T extends HashAlgorithmType> implements SignatureParameters<T> {
    AbstractSignatureParameters() {
    }
}
