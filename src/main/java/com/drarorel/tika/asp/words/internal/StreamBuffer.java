package com.drarorel.tika.asp.words.internal;

/**
 * A one-way transform fed through a stream interface, such as a hash (CryptoUtils.createHash):
 * the bytes written to it are taken in, and read gives the result.
 */
public interface StreamBuffer
{
    /**
     * Takes in count bytes of buffer from offset.
     */
    void write(byte[] buffer, int offset, int count);

    /**
     * Ends the input and copies the result to buffer; returns its length in bytes.
     */
    int read(byte[] buffer, int offset);

    /**
     * The length in bytes of the result that read gives.
     */
    int available();

    /**
     * Starts over with no input taken in.
     */
    void reset();
}
