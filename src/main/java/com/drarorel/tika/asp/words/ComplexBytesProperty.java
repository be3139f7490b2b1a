/*
 * Holds a property value as raw bytes. readData takes as many bytes as getFlags returns from the
 * reader, and writeData writes the stored array back unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.io.ByteArrayOutputStream;

final class ComplexBytesProperty extends ComplexOfficeArtProperty
{
    ComplexBytesProperty(int id, int length)
    {
        super(id, length);
    }

    @Override
    final void readData(BinaryReader reader) throws Exception
    {
        data = readBlock(reader, getFlags());
    }

    /**
     * Counts up to 64 KiB are read in one request, and larger counts in 64 KiB pieces, so 150000
     * is read as 65536, 65536 and 18928. A short piece stops the loop, which means the result can
     * be shorter than count.
     */
    private static byte[] readBlock(BinaryReader reader, int count) throws Exception
    {
        if (count <= CHUNK_SIZE)
            return reader.readBytes(count);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int remaining = count;
        while (remaining > 0)
        {
            int request = Math.min(remaining, CHUNK_SIZE);
            byte[] chunk = reader.readBytes(request);
            buffer.write(chunk, 0, chunk.length);
            if (chunk.length < request)
                break;
            remaining -= chunk.length;
        }
        return buffer.toByteArray();
    }

    private static final int CHUNK_SIZE = 0x10000;

    @Override
    final void writeData(LittleEndianWriter writer) throws Exception
    {
        writer.writeBytes(data);
    }

    private byte[] data;
}
