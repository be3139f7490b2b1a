package com.drarorel.tika.asp.words.internal;

/**
 * Makes the generator that derives key material from a set of key parameters, such as those of a
 * password based key derivation function.
 *
 * @param <T> the parameters the generators are made for
 */
public interface ParametersGenerator<T extends KeyParameters>
{
    /**
     * The generator for the given parameters, which must be of the kind this factory makes
     * generators for.
     */
    Generator<T> generatorFor(HashAlgorithmType parameters);
}
