/*
 * Writes a moniker with its size in front, so a reader can skip or bound it. The stream is built
 * in a buffer first because its length is only known once the moniker has written its data.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Writes a moniker as a linked object's OLE stream holds it: the size of the moniker stream, then
 * the stream itself, the moniker's class id followed by its data.
 */
final class MonikerWriter
{
    /**
     * Only the static write is used, so no instance is made.
     */
    private MonikerWriter()
    {
    }

    static void write(LittleEndianWriter writer, NamedBase moniker) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        try
        {
            LittleEndianWriter streamWriter = new LittleEndianWriter(buffer);
            streamWriter.writeBytes(moniker.getClassId().toByteArray());
            moniker.writeTo(streamWriter);

            byte[] stream = buffer.toByteArray();
            // The length goes out as a little-endian 32-bit int before the bytes it counts.
            writer.writeInt(stream.length);
            writer.writeBytes(stream);
        }
        finally
        {
            // The buffer is closed even when the moniker fails to write.
            buffer.close();
        }
    }
}
