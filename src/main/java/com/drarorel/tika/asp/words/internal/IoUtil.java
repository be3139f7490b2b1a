/*
 * Moves whole streams in fixed-size chunks. copyStream and both readAllBytes methods read up to
 * BUFFER_SIZE bytes at a time until a read returns no bytes, starting from the current position;
 * they never rewind or close anything. openFile maps its three mode constants onto file streams
 * wrapped as an InputSource.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Whole-stream helpers: copying, reading to the end, opening files.
 */
public final class IoUtil
{
    /** openFile mode: create a new file, failing when it exists. */
    public static final int MODE_CREATE_NEW = 1;
    /** openFile mode: create the file, replacing one that exists. */
    public static final int MODE_CREATE = 2;
    /** openFile mode: open an existing file for reading. */
    public static final int MODE_OPEN = 3;

    /**
     * This is the upper bound of bytes moved per read call; results never depend on it, only the
     * number of calls does.
     */
    private static final int BUFFER_SIZE = 81920;

    private IoUtil()
    {
    }

    /**
     * Copies the rest of source, from its position on, to destination at its position.
     */
    public static void copyStream(InputSource source, InputSource destination) throws Exception
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // A read result of 0 or -1 ends the copy. A short read of, say, 100 bytes writes exactly
        // those 100 bytes before the next read.
        while ((count = source.read(buffer, 0, buffer.length)) > 0)
        {
            destination.write(buffer, 0, count);
        }
    }

    /**
     * The rest of the stream, from its position to its end.
     */
    public static byte[] readAllBytes(InputSource source) throws Exception
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = source.read(buffer, 0, buffer.length)) > 0)
        {
            result.write(buffer, 0, count);
        }
        // A source that is already at its end yields an empty array, not null.
        return result.toByteArray();
    }

    /**
     * The rest of the stream; the stream is left open.
     */
    public static byte[] readAllBytes(InputStream stream) throws Exception
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // InputStream.read blocks until it has at least one byte or reaches the end of the stream,
        // so this loop ends only at -1.
        while ((count = stream.read(buffer, 0, buffer.length)) > 0)
        {
            result.write(buffer, 0, count);
        }
        return result.toByteArray();
    }

    /**
     * Opens the file at path: MODE_OPEN for reading an existing file, MODE_CREATE or
     * MODE_CREATE_NEW for writing a new one.
     */
    public static InputSource openFile(String path, int mode) throws Exception
    {
        switch (mode)
        {
            case MODE_OPEN:
                return InputSource.fromStream(new FileInputStream(path));
            case MODE_CREATE_NEW:
                // The existence check comes before opening because FileOutputStream alone would
                // truncate an existing file, which is the behaviour MODE_CREATE relies on.
                if (new java.io.File(path).exists())
                {
                    throw new java.io.IOException("The file '" + path + "' already exists.");
                }
                return InputSource.fromOutputStream(new FileOutputStream(path));
            case MODE_CREATE:
                return InputSource.fromOutputStream(new FileOutputStream(path));
            default:
                // Any other int, including 0, is rejected before any file is touched.
                throw new IllegalArgumentException("mode");
        }
    }
}
