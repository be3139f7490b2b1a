package com.drarorel.tika.asp.words.internal;

/**
 * A value that encodes itself as bytes: its length in bytes and the bytes.
 *
 * @param <T> the kind of value encoded
 */
public interface Encodable<T>
{
    /**
     * The length of the encoding in bytes.
     */
    int getLength();

    /**
     * The encoding, getLength() bytes long.
     */
    byte[] toByteArray();
}
