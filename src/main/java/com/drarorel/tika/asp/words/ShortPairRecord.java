package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class ShortPairRecord implements ListEntry
{
    ShortPairRecord()
    {
    }

    ShortPairRecord(BinaryReader reader) throws Exception
    {
        // Both fields are read as unsigned 16-bit values. The short casts in writeContent write
        // back the same bits that were read.
        this.first = ((0xffff) & (reader.readInt16()));
        this.second = ((0xffff) & (reader.readInt16()));
    }

    int first;

    private int second;

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception
    {
        writer.writeShort(((short)(this.first)));
        writer.writeShort(((short)(this.second)));
    }
}
