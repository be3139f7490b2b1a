/*
 * Empty package-only base for ParametersHolder types over hash-algorithm types.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractParametersHolder<T extends HashAlgorithmType> implements ParametersHolder<T> {
    AbstractParametersHolder() {
    }
}
