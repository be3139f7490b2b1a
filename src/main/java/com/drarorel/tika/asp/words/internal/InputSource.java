/*
 * Defines the engine's abstract byte stream: a position, seeking from one of three origins, reads
 * and writes. It also has static factories that adapt java.io streams in both directions. Input
 * streams are wrapped in a rewindable source, after buffering when they lack mark/reset. Output
 * streams get a sink, and toInputStream and toOutputStream give java.io views back over any
 * source. Subclasses supply the primitive operations, while the single-argument seek, setLength
 * and canSeek are built on them here.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A sequence of bytes with a position, read and written through it: the engine's stream type.
 * ByteBuffer2 keeps the bytes in memory, RewindableInputSource and FileChannelInputSource read a
 * java.io.InputStream, and OutputStreamSink passes what is written on to a java.io.OutputStream.
 * <p>
 * Seek origins: 0 from the start, 1 from the current position, 2 from the end.
 */
public abstract class InputSource
{
    protected InputSource()
    {
    }

    //#region Wrapping java.io streams

    /**
     * Wraps an input stream for reading. The stream must support mark and reset; one that does not
     * (a file stream, for one) is buffered first. Null gives null.
     */
    public static InputSource fromStream(InputStream stream) throws Exception
    {
        // A null stream gives a null source, so callers must check for null rather than expect an
        // exception.
        if (stream == null)
        {
            return null;
        }
        // A file stream has no mark/reset, which the rewindable source needs, so it is buffered
        // like any other such stream.
        if (!stream.markSupported())
        {
            stream = new BufferedInputStream(stream);
        }
        // Only a stream with mark/reset reaches this line, because of the buffering above.
        return new RewindableInputSource(stream);
    }

    public static InputSource fromInputStream(InputStream stream) throws Exception
    {
        // Another name for fromStream, with the same null and buffering rules.
        return fromStream(stream);
    }

    public static InputSource of(InputStream stream) throws Exception
    {
        // Another name for fromStream, with the same null and buffering rules.
        return fromStream(stream);
    }

    /**
     * Wraps an output stream for writing: what is written is kept in memory and passed on to the
     * stream on flush and close. Null gives null.
     */
    public static InputSource fromOutputStream(OutputStream stream)
    {
        if (stream == null)
        {
            return null;
        }
        // The sink is a write source over the stream, and the stream itself receives data only on
        // flush and close.
        return new OutputStreamSink(stream);
    }

    public static InputSource forOutput(OutputStream stream)
    {
        // Another name for fromOutputStream.
        return fromOutputStream(stream);
    }

    /**
     * A java.io view of the source for reading. Null gives null.
     */
    public static InputStream toInputStream(InputSource source)
    {
        // The returned java.io stream is a thin view; reads and position changes go through to the
        // source, so the two share one position.
        return source == null ? null : new SourceInputStream(source);
    }

    /**
     * A java.io view of the source for writing. Null gives null.
     */
    public static OutputStream toOutputStream(InputSource source)
    {
        // Writes through the returned stream go to the source at its current position.
        return source == null ? null : new SourceOutputStream(source);
    }

    //#endregion

    //#region Stream operations

    public abstract boolean isOpen() throws Exception;

    public abstract boolean isWritable() throws Exception;

    public abstract long length() throws Exception;

    /**
     * Sets the length the stream reports, for a source that cannot tell it otherwise.
     */
    public abstract void setKnownLength(long knownLength) throws Exception;

    public abstract long position() throws Exception;

    public abstract void setPosition(long position) throws Exception;

    /**
     * Moves the position by offset from origin (0 start, 1 current, 2 end) and returns the new
     * position.
     */
    public abstract long seek(long offset, int origin) throws Exception;

    /** Moves to the position offset from the start: seek(offset, 0). */
    public final long seek(long offset) throws Exception
    {
        // For example, seek(10) is seek(10, 0) and moves to byte 10 from the start, whatever the
        // current position.
        return seek(offset, 0);
    }

    public abstract void flush() throws Exception;

    public abstract void close() throws IOException;

    /**
     * Reads up to len bytes into b at off and returns how many were read, 0 at the end.
     */
    public abstract int read(byte[] b, int off, int len) throws Exception;

    /**
     * Reads one byte and returns it as 0 to 255, or -1 at the end.
     */
    public abstract int readByte() throws Exception;

    public abstract void write(byte[] b, int off, int len) throws Exception;

    public abstract void writeByte(byte value) throws Exception;

    /**
     * Cuts or extends the stream to the given length. Only a writable stream can change its
     * length; this one is read-only and throws.
     */
    public void setLength(long value) throws Exception
    {
        // Read-only sources keep this default; a source that supports setLength must override it.
        throw new IOException("The stream does not support writing.");
    }

    /**
     * Every source can move its position while it is open: a memory buffer directly, a wrapped
     * input stream by rewinding to its mark and skipping.
     */
    public boolean canSeek() throws Exception
    {
        // A closed source reports that it cannot seek, because seeking only depends on the source
        // being open.
        return isOpen();
    }

    //#endregion
}
