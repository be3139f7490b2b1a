/*
 * Wraps an output source, and each write passes its bytes through the subclass's encode and writes
 * the result to the output as one whole encoded stream. Reading, seeking and setting the length
 * all throw, while openness, position, length, flush and close are passed on to the output.
 * Subclasses only have to supply encode.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;

/**
 * A write-only stream that encodes each write as one complete encoded stream into output (as the
 * stream filters of the PDF writer use it: a stream's content is written in a single call).
 */
abstract class CompressionSink extends InputSource
{
    /**
     * The wrapped output is kept as given, and close closes it as well.
     */
    CompressionSink(InputSource output)
    {
        this.output = output;
    }

    /** The encoded form of the bytes, end-of-data marker included. */
    protected abstract byte[] encode(byte[] b, int off, int len);

    @Override
    public boolean isOpen() throws Exception
    {
        return this.output.isOpen();
    }

    @Override
    public boolean isWritable()
    {
        return true;
    }

    @Override
    public long length() throws Exception
    {
        // Reports the output's length, meaning encoded bytes, not the count of bytes given to
        // write.
        return this.output.length();
    }

    @Override
    public void setKnownLength(long knownLength)
    {
        throw new UnsupportedOperationException("An encoding stream cannot change its length.");
    }

    @Override
    public long position() throws Exception
    {
        return this.output.position();
    }

    @Override
    public void setPosition(long position)
    {
        throw new UnsupportedOperationException("An encoding stream cannot seek.");
    }

    @Override
    public long seek(long offset, int origin)
    {
        throw new UnsupportedOperationException("An encoding stream cannot seek.");
    }

    @Override
    public void flush() throws Exception
    {
        this.output.flush();
    }

    @Override
    public void close() throws IOException
    {
        this.output.close();
    }

    @Override
    public int read(byte[] b, int off, int len)
    {
        throw new UnsupportedOperationException("An encoding stream cannot be read.");
    }

    @Override
    public int readByte()
    {
        throw new UnsupportedOperationException("An encoding stream cannot be read.");
    }

    @Override
    public void write(byte[] b, int off, int len) throws Exception
    {
        byte[] encoded = encode(b, off, len);
        // Each call is encoded on its own, so two writes give two complete encoded streams back to
        // back, and the content must arrive in one call.
        this.output.write(encoded, 0, encoded.length);
    }

    @Override
    public void writeByte(byte value) throws Exception
    {
        // A single byte becomes its own complete encoded stream, end-of-data marker and all.
        write(new byte[] { value }, 0, 1);
    }

    private final InputSource output;
}
