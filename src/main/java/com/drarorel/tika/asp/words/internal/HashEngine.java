package com.drarorel.tika.asp.words.internal;

import java.io.OutputStream;

/**
 * A running digest: the bytes written to its stream are hashed, and the hash is read once the
 * stream is closed.
 *
 * @param <T> the parameters the digest was made for
 */
public interface HashEngine<T> extends Cloneable
{
    /**
     * The parameters the digest was made for, which name the algorithm it computes.
     */
    T getAlgorithmId();

    /**
     * The size of the hash in bytes.
     */
    int getSize();

    /**
     * The stream whose bytes are hashed.
     */
    OutputStream getDigestStream();

    /**
     * The hash of the bytes written so far.
     */
    byte[] toByteArray();

    /**
     * Starts over as if nothing had been written.
     */
    void reset();

    /**
     * An independent copy in the same state.
     */
    HashEngine duplicate() throws CloneNotSupportedException;
}
