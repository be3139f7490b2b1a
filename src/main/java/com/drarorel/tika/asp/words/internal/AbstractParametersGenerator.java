/*
 * Base for parameter generators; every construction first calls Bootstrap.load.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractParametersGenerator<T extends KeyParameters> implements ParametersGenerator<T> {
    AbstractParametersGenerator() {
        Bootstrap.load();
    }
}
