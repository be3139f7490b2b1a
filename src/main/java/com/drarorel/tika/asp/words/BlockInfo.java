/*
 * Holds a pair of 16-bit values that are read from and written back to a little-endian record of
 * four bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class BlockInfo implements ListEntry
{
    BlockInfo()
    {
    }

    BlockInfo(BinaryReader reader) throws Exception
    {
        // Masking keeps first unsigned, in the range 0 to 65535, while second stays signed.
        this.first = ((0xffff) & (reader.readInt16()));
        this.second = reader.readInt16();
    }

    int first;

    int second;

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception
    {
        writer.writeShort(((short)(this.first)));
        writer.writeShort(((short)(this.second)));
    }
}
