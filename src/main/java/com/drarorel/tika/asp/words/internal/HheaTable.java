/*
 * Reads the fixed 36-byte 'hhea' table into public fields and keeps its raw bytes. toByteArray
 * copies those bytes and patches only the two numberOfHMetrics bytes, so changes to the other
 * fields are not written back.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'hhea' table of an sfnt font: the horizontal metrics of the font as a whole and the number
 * of full entries in 'hmtx'. The table is kept as read, so it can be written back with only the
 * metric count changed.
 */
final class HheaTable
{
    /** The size of the table: 36 bytes. */
    private static final int SIZE = 36;
    /** Offset of numberOfHMetrics in the table. */
    private static final int COUNT_OFFSET = 34;

    /**
     * Reads the table from the reader's position.
     */
    HheaTable(BigEndianReader reader) throws Exception
    {
        data = reader.readBytes(SIZE);
        if (data.length < SIZE)
        {
            throw new IllegalStateException("The 'hhea' table is truncated.");
        }
        ascent = (short) ImageUtils.readUInt16BE(data, 4);
        descent = (short) ImageUtils.readUInt16BE(data, 6);
        lineGap = (short) ImageUtils.readUInt16BE(data, 8);
        caretSlopeRise = (short) ImageUtils.readUInt16BE(data, 18);
        caretSlopeRun = (short) ImageUtils.readUInt16BE(data, 20);
        // Kept as a short, so a count above 32767 reads negative; masking with 0xFFFF restores it,
        // for example 0x8000 gives 32768.
        numberOfHMetrics = (short) ImageUtils.readUInt16BE(data, COUNT_OFFSET);
    }

    /**
     * The table as read, with the current metric count.
     */
    public byte[] toByteArray()
    {
        byte[] result = data.clone();
        // Written high byte first, so a count of 300 (0x012C) becomes the bytes 0x01 and 0x2C.
        result[COUNT_OFFSET] = (byte) (numberOfHMetrics >> 8);
        result[COUNT_OFFSET + 1] = (byte) numberOfHMetrics;
        return result;
    }

    public short ascent;
    public short descent;
    public short lineGap;
    public short caretSlopeRise;
    public short caretSlopeRun;
    /** The number of full advance and side bearing pairs in 'hmtx' (unsigned). */
    public short numberOfHMetrics;
    private final byte[] data;
}
