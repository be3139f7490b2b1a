/*
 * Parameters holder whose initialize hook returns the subclass's withRandom result, so seeding
 * with a SecureRandom yields a new parameters object typed only as Object.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.SecureRandom;

public abstract class AbstractRandomizedParameters<T extends HashAlgorithmType> extends AbstractParametersHolder<T> implements MarkerNode {
    public abstract AbstractRandomizedParameters<T> withRandom(SecureRandom secureRandom);

    AbstractRandomizedParameters() {
    }

    @Override
    public Object initialize(SecureRandom secureRandom) {
        return withRandom(secureRandom);
    }
}
