/*
 * Holds three 16-bit values of a little-endian record, six bytes in all, which are read and
 * written in the same order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class RunInfo implements ListEntry
{
    RunInfo()
    {
    }

    RunInfo(BinaryReader reader) throws Exception
    {
        // The first two values are masked to unsigned 0–65535 and the third stays signed; the
        // short casts in writeContent write back the same bits.
        this.first = ((0xffff) & (reader.readInt16()));
        this.second = ((0xffff) & (reader.readInt16()));
        this.third = reader.readInt16();
    }

    int first;

    private int second;

    int third;

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception
    {
        writer.writeShort(((short)(this.first)));
        writer.writeShort(((short)(this.second)));
        writer.writeShort(((short)(this.third)));
    }
}
