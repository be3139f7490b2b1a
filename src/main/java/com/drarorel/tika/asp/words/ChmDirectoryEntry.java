/*
 * Parses one directory entry: a length-prefixed UTF-8 name followed by three variable-length
 * integers, which give the file flag, the offset and the size. The reader is read strictly in
 * order and is left at the first byte after the entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Represents an entry in the CHM directory.
 */
final class ChmDirectoryEntry
{
    private String name;
    private boolean file;
    private long offset;
    private long size;

    private ChmDirectoryEntry(String name, boolean file, long offset, long size)
    {
        this.name = name;
        this.file = file;
        this.offset = offset;
        this.size = size;
    }

    static ChmDirectoryEntry parse(BinaryReader reader) throws Exception
    {
        long nameLength = readVarLong(reader);

        if (nameLength > Integer.MAX_VALUE)
        {
            throw new IllegalStateException("Directory entry has malformed"
                                            + " data.");
        }

        // The length check above keeps this cast from truncating.
        byte[] nameBytes = reader.readBytes((int)nameLength);

        String name = MessageFormatter.normalize(
                                Encodings.getUtf8().getString(nameBytes));

        // A leading slash is stripped, so "/a.htm" becomes "a.htm".
        if (name.startsWith("/"))
        {
            name = name.substring(1);
        }

        // Only a value of exactly 1 sets the flag; 0 and every other value give false.
        boolean isFile = readVarLong(reader) == 1;
        long offset = readVarLong(reader);
        long size = readVarLong(reader);

        return new ChmDirectoryEntry(name, isFile, offset, size);
    }

    final String getName()
    {
        return name;
    }

    final boolean isFile()
    {
        return file;
    }

    final long getOffset()
    {
        return offset;
    }

    final long getSize()
    {
        return size;
    }

    /**
     * Decodes a big-endian base-128 integer in which each byte with its high bit set adds seven
     * bits and continues. Example: bytes 0x81 0x00 give (1 << 7) + 0 = 128. At most nine bytes (63
     * bits) are accepted, so the result is never negative, and a ninth byte that still continues
     * throws.
     */
    private static long readVarLong(BinaryReader reader) throws Exception
    {
        // Read until the MSB is 0
        long value = 0;
        byte nextByte = reader.readByte();
        int count = 1;

        while (nextByte < 0)
        {
            if (count == 9)
            {
                throw new IllegalStateException("Directory entry has malformed"
                                              + " data.");
            }

            value <<= 7;
            value += nextByte & 0x7F;

            nextByte = reader.readByte();
            count++;
        }

        value <<= 7;
        // The loop exits only when nextByte is non-negative, so adding it directly adds its seven
        // low bits.
        value += nextByte;

        return value;
    }
}
