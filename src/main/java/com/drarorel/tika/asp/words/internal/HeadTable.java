/*
 * Parses the fixed 54-byte 'head' table into fields and keeps the raw bytes. parse is the only way
 * to create one. toByteArray copies the raw bytes and patches just the two loca-format bytes, so
 * edits to the public fields stay in memory and are never written back.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'head' table of an sfnt font: the font header with the units per em, the glyph bounding box,
 * the style bits and the format of the 'loca' offsets. The table is kept as read, so it can be
 * written back with only the loca format changed.
 */
final class HeadTable
{
    /** The size of the table: 54 bytes. */
    private static final int SIZE = 54;
    /** Offset of indexToLocFormat in the table. */
    private static final int LOCA_FORMAT_OFFSET = 50;

    private HeadTable()
    {
    }

    /**
     * Reads the table from the reader's position.
     */
    public static HeadTable parse(BigEndianReader reader) throws Exception
    {
        HeadTable table = new HeadTable();
        // The length check below rejects a result shorter than 54 bytes before any offset up to 50
        // is read.
        table.data = reader.readBytes(SIZE);
        if (table.data.length < SIZE)
        {
            throw new IllegalStateException("The 'head' table is truncated.");
        }
        byte[] d = table.data;
        table.checksumAdjustment = ImageUtils.readInt32BE(d, 8);
        table.unitsPerEm = (short) ImageUtils.readUInt16BE(d, 18);
        // Each value is read unsigned and then cast to short, so 0xFFFF becomes -1, the signed
        // form the bounding box uses.
        table.xMin = (short) ImageUtils.readUInt16BE(d, 36);
        table.yMin = (short) ImageUtils.readUInt16BE(d, 38);
        table.xMax = (short) ImageUtils.readUInt16BE(d, 40);
        table.yMax = (short) ImageUtils.readUInt16BE(d, 42);
        table.macStyle = (short) ImageUtils.readUInt16BE(d, 44);
        table.locaFormat = (short) ImageUtils.readUInt16BE(d, LOCA_FORMAT_OFFSET);
        return table;
    }

    /**
     * The style bits: 1 bold, 2 italic, and so on.
     */
    public int getMacStyle()
    {
        // Masks away the sign that the short cast added, so 0x8000 reads as 32768.
        return macStyle & 0xFFFF;
    }

    /**
     * 0 for 16-bit 'loca' offsets (halved), 1 for 32-bit ones.
     */
    public short getLocaFormat()
    {
        return locaFormat;
    }

    public void setLocaFormat(int value)
    {
        locaFormat = (short) value;
    }

    /**
     * The table as read, with the current loca format.
     */
    public byte[] toByteArray()
    {
        // The clone leaves the parsed array untouched, so every call starts again from the bytes
        // as read.
        byte[] result = data.clone();
        // Written high byte first, so format 1 becomes the bytes 0x00 and 0x01.
        result[LOCA_FORMAT_OFFSET] = (byte) (locaFormat >> 8);
        result[LOCA_FORMAT_OFFSET + 1] = (byte) locaFormat;
        return result;
    }

    public int checksumAdjustment;
    public short unitsPerEm;
    public short xMin;
    public short yMin;
    public short xMax;
    public short yMax;
    private short macStyle;
    private short locaFormat;
    private byte[] data;
}
