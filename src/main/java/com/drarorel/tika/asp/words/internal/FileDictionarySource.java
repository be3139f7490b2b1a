/*
 * Wraps a RandomAccessFile as an InputSource. The constructor checks the mode, opens the file
 * read-only or read-write according to access bit 2, and truncates it for mode 2. Every later
 * operation goes through ensureOpen, or ensureWritable for writes and length changes, so use after
 * close throws IOException. close drops the file reference, which is also what isOpen reports.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A stream over a file on disk. Mode 2 creates the file or empties an existing one, 3 opens an
 * existing file and 4 opens the file or creates it; access 1 reads, 2 writes and 3 does both.
 */
public final class FileDictionarySource extends InputSource
{
    public FileDictionarySource(String fileName, int mode, int access) throws Exception
    {
        this.name = fileName;
        // Only bit 2 of access matters here, so access 2 and 3 both open the file as "rw" and
        // access 1 opens it as "r".
        this.writable = (access & 2) != 0;

        File file = new File(fileName);
        // Mode 3 requires an existing file; in the other modes a "rw" open creates a missing file.
        if (mode == 3 && !file.isFile())
            throw new FileNotFoundException(fileName);

        this.file = new RandomAccessFile(file, writable ? "rw" : "r");
        // Mode 2 empties the file after opening it, so earlier contents are discarded before any
        // read.
        if (mode == 2)
            this.file.setLength(0);
    }

    /**
     * The name the file was opened with.
     */
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isOpen()
    {
        return file != null;
    }

    @Override
    public boolean isWritable()
    {
        return isOpen() && writable;
    }

    @Override
    public long length() throws Exception
    {
        return ensureOpen().length();
    }

    /**
     * A file knows its own length, so a length given from outside is not needed and is ignored.
     */
    @Override
    public void setKnownLength(long knownLength)
    {
        // The file length is always read from the file itself.
    }

    @Override
    public long position() throws Exception
    {
        return ensureOpen().getFilePointer();
    }

    @Override
    public void setPosition(long position) throws Exception
    {
        ensureOpen().seek(position);
    }

    @Override
    public long seek(long offset, int origin) throws Exception
    {
        // For example, on a 100-byte file, origin 2 with offset -10 moves to 90, and origin 1 with
        // offset 5 from position 20 moves to 25.
        RandomAccessFile f = ensureOpen();
        long target;
        switch (origin)
        {
            case 0:
                target = offset;
                break;
            case 1:
                target = f.getFilePointer() + offset;
                break;
            case 2:
                target = f.length() + offset;
                break;
            default:
                throw new IllegalArgumentException("origin");
        }
        // A negative target throws before any move, so the position stays where it was; targets
        // past the end are allowed by RandomAccessFile.
        if (target < 0)
            throw new IOException("An attempt was made to move the position before the beginning of the stream.");

        f.seek(target);
        return target;
    }

    @Override
    public void flush() throws Exception
    {
        // RandomAccessFile writes through; only the file descriptor needs syncing for writers.
        if (isWritable())
            file.getFD().sync();
    }

    @Override
    public void close() throws IOException
    {
        // Safe to call twice: the second call finds file null and does nothing.
        if (file != null)
        {
            file.close();
            file = null;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws Exception
    {
        int count = ensureOpen().read(b, off, len);
        // The file returns -1 at its end, the stream contract 0.
        return count < 0 ? 0 : count;
    }

    @Override
    public int readByte() throws Exception
    {
        // RandomAccessFile.read returns the byte as 0 to 255, or -1 at the end of the file.
        return ensureOpen().read();
    }

    @Override
    public void write(byte[] b, int off, int len) throws Exception
    {
        ensureWritable().write(b, off, len);
    }

    @Override
    public void writeByte(byte value) throws Exception
    {
        // Masking turns a negative byte into the 0 to 255 int that RandomAccessFile.write expects.
        ensureWritable().write(value & 0xFF);
    }

    @Override
    public void setLength(long value) throws Exception
    {
        // RandomAccessFile.setLength truncates the file or extends it; if the position is past a
        // shortened end, it moves to the new end.
        ensureWritable().setLength(value);
    }

    private RandomAccessFile ensureOpen() throws IOException
    {
        if (file == null)
            throw new IOException("Cannot access a closed file.");
        return file;
    }

    private RandomAccessFile ensureWritable() throws IOException
    {
        RandomAccessFile f = ensureOpen();
        if (!writable)
            throw new IOException("The stream does not support writing.");
        return f;
    }

    private final String name;
    private final boolean writable;
    /**
     * Not final, because close sets it to null to mark the stream closed.
     */
    private RandomAccessFile file;
}
