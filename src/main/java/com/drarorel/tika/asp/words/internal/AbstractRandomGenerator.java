/*
 * Random source base: randomBytes allocates the requested length and has fillBytes fill all of it;
 * a negative length throws NegativeArraySizeException.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractRandomGenerator<T extends KeyParameters> implements RandomGenerator<T> {
    @Override
    public final byte[] randomBytes(int i) {
        byte[] buffer = new byte[i];
        fillBytes(buffer, 0, buffer.length);
        return buffer;
    }

    public abstract int fillBytes(byte[] buffer, int offset, int length);
}
