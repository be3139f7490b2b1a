package com.drarorel.tika.asp.words.internal;

/**
 * A source of random bytes of the crypto layer, typed by the parameters of the algorithm that
 * makes them (see AbstractRandomGenerator).
 *
 * @param <T> the parameters of the generator
 */
public interface RandomGenerator<T extends KeyParameters>
{
    /**
     * A new array of the given number of random bytes.
     */
    byte[] randomBytes(int length);
}
