/*
 * Implements FontFile2 over an in-memory array: getSize is the array length and openStream wraps
 * the array in a read-only ByteBuffer2. Both read the same array, so any later change to it shows
 * in both.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Font data held in memory, such as a font embedded in a document. It has no file on disk, so its
 * path is null. Each stream opened reads the same array, which is kept by reference, not copied.
 */
public final class ByteArraySource implements FontFile2
{
    public ByteArraySource(byte[] data)
    {
        // Rejected at once so that getSize and openStream never have to check for null.
        if (data == null) throw new NullPointerException("data");
        this.data = data;
    }

    /**
     * The font bytes themselves.
     */
    public final byte[] getData()
    {
        return data;
    }

    @Override
    public int getSize()
    {
        return data.length;
    }

    /**
     * A read-only stream over the bytes; the caller closes it.
     */
    @Override
    public InputSource openStream() throws Exception
    {
        // The flag false makes write calls on the returned stream throw IOException.
        return new ByteBuffer2(data, false);
    }

    @Override
    public String getFilePath()
    {
        return null;
    }

    private final byte[] data;
}
