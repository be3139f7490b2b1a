/*
 * A mutable pair of ints stored as two consecutive 32-bit values, first then second. Reading and
 * writing use the same order, so a round trip keeps both values. toString shows "-" when both are
 * zero.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class IntPair3
{
    IntPair3() { this.first = 0; this.second = 0; }

    IntPair3(int f, int s) { this.first = f; this.second = s; }

    final void readFrom(BinaryReader i) throws Exception
    {
        this.first = i.readInt32();
        this.second = i.readInt32();
    }

    final void writeTo(LittleEndianWriter o) throws Exception
    {
        o.writeInt(this.first);
        o.writeInt(this.second);
    }

    @Override
    public final String toString()
    {
        if (this.first == 0 && this.second == 0)
            return "-";
        else
            return MessageFormatter.format("{0}, {1}", this.first, this.second);
    }

    int first;
    int second;
};
