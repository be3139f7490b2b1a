/*
 * Reads and writes the 12-byte header of an sfnt font: the version, the table count and three
 * binary-search fields derived from that count.
 */
package com.drarorel.tika.asp.words.internal;

final class OffsetTable
{
    public static OffsetTable read(final BigEndianReader reader) throws Exception
    {
        final OffsetTable table = new OffsetTable();
        table.version = reader.readInt();
        table.numTables = reader.readShort();
        // The three search fields are skipped on read, since write recomputes them from numTables.
        reader.readShort();
        reader.readShort();
        reader.readShort();
        return table;
    }

    public final void write(final BigEndianWriter writer) throws Exception
    {
        writer.writeInt(this.version);
        writer.writeShort(this.numTables & 0xFFFF);
        short entrySelector = 0;
        short searchRange;
        // Finds the largest power of two not above numTables; for 5 tables that is 4, giving
        // entrySelector 2, searchRange 64 and rangeShift 5 * 16 - 64 = 16.
        for (searchRange = 1; (searchRange & 0xFFFF) << 1 <= (this.numTables & 0xFFFF); searchRange <<= 1)
        {
            ++entrySelector;
        }
        searchRange = (short)(16 * searchRange);
        final short rangeShift = (short)(((this.numTables & 0xFFFF) << 4) - (searchRange & 0xFFFF));
        writer.writeShort(searchRange & 0xFFFF);
        writer.writeShort(entrySelector & 0xFFFF);
        writer.writeShort(rangeShift & 0xFFFF);
    }

    public final boolean isValid()
    {
        return (this.version == 65536 || this.version == 1330926671) && (this.numTables & 0xFFFF) > 0;
    }

    public int version;

    public short numTables;
}
