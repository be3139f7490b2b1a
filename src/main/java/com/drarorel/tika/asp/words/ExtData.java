/*
 * Holds one 12-byte section descriptor. The reading constructor takes four fields in the order
 * short, int, short, int (2 + 4 + 2 + 4 = 12 bytes). writeContent writes them back in the same
 * order and widths, and writes nothing of extra.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * A section descriptor of the binary format (12 bytes in the section table): two 16-bit values
 * kept as read, the offset of the section's properties (the sepx, {@link #extra}) in the main
 * stream, and a second offset that is written as all ones. An offset of all ones means no data.
 */
final class ExtData implements ListEntry
{
    /**
     * A new descriptor has both shorts 0, both offsets all ones and an empty extra.
     */
    ExtData()
    {
    }

    /**
     * Reads the 12 bytes of one descriptor; the properties it points at are read by the caller.
     */
    ExtData(BinaryReader reader) throws Exception
    {
        firstShort = reader.readInt16();
        firstInt = reader.readInt32();
        secondShort = reader.readInt16();
        secondInt = reader.readInt32();
    }

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception
    {
        writer.writeShort(firstShort);
        writer.writeInt(firstInt);
        writer.writeShort(secondShort);
        writer.writeInt(secondInt);
    }

    /** Kept as read and written back unchanged; 0 for a new descriptor. */
    private short firstShort;
    /**
     * Written back unchanged, like firstShort.
     */
    short secondShort;

    /** The offset of {@link #extra} in the main stream, or all ones when there is none. */
    int firstInt = 0xFFFFFFFF;

    /** Always all ones. */
    int secondInt = 0xFFFFFFFF;

    /** The section's properties (a length-prefixed grpprl); empty when there are none. */
    LengthPrefixedBytes extra = new LengthPrefixedBytes(new byte[0]);
}
