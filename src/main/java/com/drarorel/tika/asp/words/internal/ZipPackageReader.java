/*
 * Walks the file entries of a zip stream in order, skipping folders, and hands out each entry's
 * name and bytes. The bytes are read into memory on first request and cached until the next move.
 * Callers loop on hasNextEntry, then call getEntryName, getEntryBuffer or copyEntryTo for the
 * entry it landed on. Once dispose has run, hasNextEntry gives false.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a zip package one after the other, from the current position of a
 * stream: hasNextEntry moves to the next file entry, whose name and bytes can then be read.
 * Folder entries are passed over. The stream is not closed; dispose ends the reading.
 */
public final class ZipPackageReader
{
    /**
     * The bytes a zip package starts with: the signature of a local file header, "PK\3\4".
     */
    public static byte[] signature()
    {
        return new byte[] { 0x50, 0x4B, 0x03, 0x04 };
    }

    public ZipPackageReader(InputSource source)
    {
        // Wraps the source from its current position; nothing is read until hasNextEntry is
        // called.
        zip = new ZipInputStream(InputSource.toInputStream(source));
    }

    /**
     * Moves to the next file entry; false when there is none left.
     */
    public boolean hasNextEntry() throws Exception
    {
        if (zip == null)
            return false;

        // The cached bytes belong to the previous entry and must be dropped, so that
        // getEntryBuffer reads the new one.
        entryData = null;
        // getNextEntry skips whatever of the previous entry was left unread. When it returns null
        // the stream is exhausted and entry stays null, so getEntryName then gives null.
        for (entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
        {
            if (!entry.isDirectory())
                return true;
        }

        return false;
    }

    /**
     * The name of the current entry as the zip file gives it, without a leading '/', e.g.
     * "word/document.xml".
     */
    public String getEntryName()
    {
        return entry == null ? null : entry.getName();
    }

    /**
     * The bytes of the current entry, in a stream at position 0. The entry is read once; later
     * calls give new streams over the same bytes.
     */
    public ByteBuffer2 getEntryBuffer() throws Exception
    {
        if (entryData == null)
        {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the current entry, which ends the loop; the zip stream
            // itself stays open for the next entry.
            for (int count = zip.read(buffer); count > 0; count = zip.read(buffer))
                result.write(buffer, 0, count);
            entryData = result.toByteArray();
        }

        return new ByteBuffer2(entryData);
    }

    /**
     * Writes the bytes of the current entry to the output, at its current position.
     */
    public void copyEntryTo(InputSource output) throws Exception
    {
        ByteBuffer2 data = getEntryBuffer();
        byte[] bytes = data.toByteArray();
        output.write(bytes, 0, bytes.length);
    }

    /**
     * Ends the reading; hasNextEntry then gives false.
     */
    public void dispose()
    {
        zip = null;
        entry = null;
        entryData = null;
    }

    private ZipInputStream zip;
    private ZipEntry entry;
    private byte[] entryData;
}
