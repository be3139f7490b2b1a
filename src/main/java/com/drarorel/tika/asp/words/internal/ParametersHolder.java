package com.drarorel.tika.asp.words.internal;

/**
 * A set of parameters for an algorithm of the given type; implementations carry the values the
 * algorithm is run with (a salt, a random source, an iteration count).
 *
 * @param <T> the kind of algorithm the parameters are for
 */
public interface ParametersHolder<T extends HashAlgorithmType>
{
}
