/*
 * Static helpers that write tags and little-endian ints into a ByteBuffer2, pack a cell position
 * into a long, and deflate the rest of a buffer.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.zip.Deflater;

/**
 * Writes of plain values to memory streams, and small packings of binary data.
 */
public final class BinaryUtil
{
    private BinaryUtil()
    {
    }

    /**
     * A cell reference as one value: the row in the high 32 bits, the column in the low 32 bits.
     */
    public static long packCell(int column, int row)
    {
        // Example: column 3 and row 2 give 0x0000000200000003. The mask stops a negative column
        // from filling the row bits.
        return ((long)row << 32) | (column & 0xFFFFFFFFL);
    }

    /**
     * Writes the characters of the text as single bytes (their low eight bits), with no length and
     * no terminator, as fixed ASCII tags are written.
     */
    public static void writeString(String text, ByteBuffer2 stream) throws Exception
    {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
        {
            // Characters above 0xFF keep only their low byte.
            bytes[i] = (byte)text.charAt(i);
        }
        stream.write(bytes, 0, bytes.length);
    }

    /**
     * Writes the value as four bytes, low byte first.
     */
    public static void writeInt(int value, ByteBuffer2 stream) throws Exception
    {
        byte[] bytes = new byte[4];
        ArrayUtils.writeInt(value, bytes, 0);
        stream.write(bytes, 0, 4);
    }

    /**
     * Compresses the stream, from its position to its end, into zlib data.
     *
     * @param level the deflate compression level, 0 (none) to 9 (smallest)
     */
    public static byte[] serialize(ByteBuffer2 stream, int level) throws Exception
    {
        // Only the bytes from the current position on are compressed, and reading them moves the
        // position to the end.
        int count = (int)(stream.length() - stream.position());
        byte[] input = new byte[count];
        int read = 0;
        int n;
        // Stops early if a read returns nothing; the bytes read so far are still compressed.
        while (read < count && (n = stream.read(input, read, count - read)) > 0)
        {
            read += n;
        }
        Deflater deflater = new Deflater(level);
        try
        {
            deflater.setInput(input, 0, read);
            deflater.finish();
            ByteBuffer2 output = new ByteBuffer2();
            byte[] chunk = new byte[8192];
            // After finish, deflate is called until all output has come out, one 8192-byte chunk
            // at a time.
            while (!deflater.finished())
            {
                int size = deflater.deflate(chunk);
                output.write(chunk, 0, size);
            }
            return output.toByteArray();
        }
        finally
        {
            // end frees the deflater's native memory even when compression throws.
            deflater.end();
        }
    }
}
