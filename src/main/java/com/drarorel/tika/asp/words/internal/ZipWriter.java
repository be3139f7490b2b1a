/*
 * Builds a zip on the given output with entries in call order, each either stored byte for byte or
 * deflated from a stream. finish must be the last call.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip package entry by entry to an output stream, as an ODF package is laid out: entries
 * given as bytes are stored as they are (the "mimetype" entry, which must come first and be
 * uncompressed, and entries that are already encrypted), entries given as streams are deflated.
 * finish completes the package; the output is not closed.
 */
public final class ZipWriter
{
    public ZipWriter(InputSource output)
    {
        zip = new ZipOutputStream(InputSource.toOutputStream(output));
    }

    /**
     * Adds an entry holding the bytes as they are, without compression.
     */
    public void addBytes(String name, byte[] data) throws Exception
    {
        // A stored entry needs its size, compressed size and CRC-32 set before putNextEntry,
        // because ZipOutputStream writes them in the local header and throws a ZipException when
        // they are missing. For stored data both sizes equal the length.
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);

        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCompressedSize(data.length);
        entry.setCrc(crc.getValue());

        zip.putNextEntry(entry);
        zip.write(data, 0, data.length);
        zip.closeEntry();
    }

    /**
     * Adds a deflated entry holding the rest of the stream, from its current position.
     */
    public void addStream(String name, InputSource data) throws Exception
    {
        ZipEntry entry = new ZipEntry(name);
        // For deflated entries ZipOutputStream works out the sizes and CRC as the data passes
        // through and writes them after it, so the data can be streamed without knowing its
        // length.
        entry.setMethod(ZipEntry.DEFLATED);

        zip.putNextEntry(entry);
        byte[] buffer = new byte[8192];
        // The copy ends when read gives 0 or less.
        for (int count = data.read(buffer, 0, buffer.length); count > 0; count = data.read(buffer, 0, buffer.length))
            zip.write(buffer, 0, count);
        zip.closeEntry();
    }

    /**
     * Writes the central directory; no entry can be added afterwards.
     */
    public void finish() throws Exception
    {
        zip.finish();
        zip.flush();
    }

    private final ZipOutputStream zip;
}
