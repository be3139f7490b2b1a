/*
 * Holds two unsigned 16-bit numbers followed by a signed one, read from a stream in that order and
 * written back in the same order and widths.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ShortTripleRecord implements ListEntry
{
    ShortTripleRecord()
    {
    }

    ShortTripleRecord(StreamReader reader) throws Exception
    {
        this.first = reader.readUInt16() & 0xFFFF;
        this.second = reader.readUInt16() & 0xFFFF;
        // value keeps its sign, so a stored 0xFFFF reads as -1 and the short cast writes it back
        // as 0xFFFF.
        this.value = reader.readInt16();
    }

    int first;
    private int second;
    int value;

    @Override
    public final void writeBody(StreamWriter writer) throws Exception
    {
        writer.writeUInt16((short)first);
        writer.writeUInt16((short)second);
        writer.writeInt16((short)value);
    }
}
