/*
 * Base for hash engines: subclasses supply size, algorithm id, copy and writeTo, and clone and
 * duplicate both just return copy().
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractDigest<T> implements HashEngine<T> {
    public abstract AbstractDigest<T> copy() throws CloneNotSupportedException;

    @Override
    public abstract T getAlgorithmId();

    @Override
    public abstract int getSize();

    public abstract int writeTo(byte[] out, int offset);

    AbstractDigest() {
    }

    @Override
    public final byte[] toByteArray() {
        byte[] out = new byte[getSize()];
        // The int returned by writeTo is ignored; the array length comes only from getSize.
        writeTo(out, 0);
        return out;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public HashEngine duplicate() throws CloneNotSupportedException {
        return copy();
    }
}
