/*
 * Immutable pair of fetched bytes and the status code that says how they were obtained. Both are
 * set once by the constructor and only read afterwards.
 */
package com.drarorel.tika.asp.words;

/**
 * The result of fetching an external resource: its bytes (null when nothing was obtained) and how
 * they were obtained. Status 0 means the resource was loaded the usual way, 1 that the resource
 * loading callback skipped it, and 2 that the callback supplied the bytes itself.
 */
final class ByteSegment
{
    ByteSegment(byte[] data, int status)
    {
        this.data = data;
        this.status = status;
    }

    final byte[] getData()
    {
        return data;
    }

    final int getStatus()
    {
        return status;
    }

    private final byte[] data;
    private final int status;
}
