package com.drarorel.tika.asp.words.internal;

/**
 * Derives key material from the parameters it was made for, such as a password based key
 * derivation function does.
 *
 * @param <T> the parameters of the generator
 */
public interface Generator<T>
{
    /**
     * Derives the given number of bytes for the purpose named by the parameter.
     */
    byte[] generate(Parameter parameter, int length);

    /**
     * Derives two pieces of key material of the given lengths at once, such as a key and an
     * initialisation vector.
     */
    byte[][] generate(Parameter parameter, int length, int secondLength);
}
