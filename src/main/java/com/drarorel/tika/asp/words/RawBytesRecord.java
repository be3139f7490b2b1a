/*
 * A record whose body is kept as opaque bytes: it reads as many bytes as the header length gives
 * and writes them back unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

import java.io.ByteArrayOutputStream;

final class RawBytesRecord extends OfficeArtRecord
{
    @Override
    final protected void readBody(BinaryReader reader) throws Exception
    {
        data2 = readBlock(reader, getHeader().getLength());
    }

    /**
     * Up to 64 KiB is read in one request, and more is read in 64 KiB pieces, so 100000 is read as
     * 65536 then 34464. A short piece ends the loop, so fewer bytes than the header length may be
     * kept.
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
    final protected void writeBody(OfficeArtOutput output) throws Exception
    {
        output.write(data2);
    }

    private byte[] data2;
}
