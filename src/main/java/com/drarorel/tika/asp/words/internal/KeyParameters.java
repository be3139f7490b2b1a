/*
 * Holds one AlgorithmIdentifier and returns that same object from getAlgorithm and, via
 * HashAlgorithmType, from getParameters.
 */
package com.drarorel.tika.asp.words.internal;

public class KeyParameters implements HashAlgorithmType {
    private final AlgorithmIdentifier algorithm;

    KeyParameters(AlgorithmIdentifier algorithm) {
        this.algorithm = algorithm;
    }

    public final AlgorithmIdentifier getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public final NamedValue2 getParameters() {
        return this.algorithm;
    }
}
