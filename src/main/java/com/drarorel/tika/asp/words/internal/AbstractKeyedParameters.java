/*
 * Package-only base adding the CipherEncoder interface to signature-parameter types.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractKeyedParameters<T extends KeyParameters> extends AbstractSignatureParameters<T> implements CipherEncoder<T> {
    AbstractKeyedParameters() {
    }
}
