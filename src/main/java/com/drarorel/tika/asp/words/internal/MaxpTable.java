/*
 * Reads the 'maxp' bytes once into data and keeps them. Only numGlyphs can be changed, and
 * toByteArray writes it back into a copy of those bytes at offset 4.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'maxp' table of an sfnt font: the number of glyphs, and for TrueType outlines (version 1.0)
 * the maximum sizes of the glyph programs. The table is kept as read, so it can be written back
 * with only the glyph count changed.
 */
final class MaxpTable
{
    /**
     * Reads the table from the reader's position: 6 bytes for version 0.5 (CFF outlines), 32 for
     * version 1.0.
     */
    MaxpTable(BigEndianReader reader) throws Exception
    {
        byte[] head = reader.readBytes(6);
        // Only the 6-byte head is required, and a shorter read is rejected.
        if (head.length < 6)
        {
            throw new IllegalStateException("The 'maxp' table is truncated.");
        }
        int version = ImageUtils.readInt32BE(head, 0);
        // Version 1.0 is 0x00010000; any other version keeps just the 6 bytes.
        if (version == 0x00010000)
        {
            byte[] rest = reader.readBytes(26);
            data = new byte[32];
            System.arraycopy(head, 0, data, 0, 6);
            // Copies rest.length bytes, so when fewer than 26 bytes were read the last ones stay
            // zero.
            System.arraycopy(rest, 0, data, 6, rest.length);
        }
        else
        {
            data = head;
        }
        // The count is unsigned 16-bit stored in a short, so 65535 glyphs are held as -1.
        numGlyphs = (short) ImageUtils.readUInt16BE(data, 4);
    }

    /**
     * The table as read, with the current glyph count.
     */
    public byte[] toByteArray()
    {
        byte[] result = data.clone();
        // Writes the count back big-endian into the copy, so data itself is never changed.
        result[4] = (byte) (numGlyphs >> 8);
        result[5] = (byte) numGlyphs;
        return result;
    }

    /** The number of glyphs (unsigned). */
    public short numGlyphs;
    private final byte[] data;
}
