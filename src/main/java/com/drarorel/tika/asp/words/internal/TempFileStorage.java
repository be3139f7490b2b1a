/*
 * Hands out scratch streams. It remembers the file-backed ones with their files so cleanup() can
 * close and delete them together. In-memory streams are not tracked, so cleanup() does not touch
 * them. A separate byte array, data, may hold content for the main document part; cleanup() leaves
 * it as it is.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.util.ArrayList;

/**
 * Scratch streams for a load or save. With no temporary folder set they are kept in memory;
 * otherwise each is a file created in that folder. cleanup() closes them and deletes the files.
 */
public final class TempFileStorage
{
    public TempFileStorage(String folder)
    {
        this.folder = folder;
    }

    /**
     * A new empty stream, readable and writable.
     */
    public InputSource createStream() throws Exception
    {
        if (folder == null || folder.isEmpty())
            return new ByteBuffer2();

        // createTempFile picks a new unique name with this prefix and suffix, and fails when the
        // folder does not exist.
        File file = File.createTempFile("tmp", ".tmp", new File(folder));
        FileDictionarySource stream = new FileDictionarySource(file.getPath(), 2, 3);
        files.add(file);
        streams.add(stream);
        return stream;
    }

    /**
     * Closes the file streams this storage created and deletes their files.
     */
    public void cleanup() throws Exception
    {
        // Every stream is closed before any file is deleted, as an open file may not be deletable
        // on some platforms. The lists are then cleared, so calling cleanup again does nothing.
        for (InputSource stream : streams)
            stream.close();
        for (File file : files)
            file.delete();
        streams.clear();
        files.clear();
    }

    /**
     * True when content for the main document part was prepared and kept here.
     */
    public boolean hasData()
    {
        return data != null;
    }

    /**
     * The content prepared for the main document part, or null when none was kept.
     */
    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] value)
    {
        data = value;
    }

    private byte[] data;
    private final String folder;
    private final ArrayList<InputSource> streams = new ArrayList<>();
    private final ArrayList<File> files = new ArrayList<>();
}
