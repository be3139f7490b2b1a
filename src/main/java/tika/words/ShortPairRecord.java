/*
 * Holds a code and a value read from a stream as an unsigned and then a signed 16-bit number, and
 * writes them back in the same order and widths.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ShortPairRecord implements ListEntry
{
    ShortPairRecord()
    {
    }

    ShortPairRecord(StreamReader reader) throws Exception
    {
        // The mask keeps code in 0–65535; the short cast on write restores the same 16 bits, so
        // 65535 writes as 0xFFFF.
        this.code = reader.readUInt16() & 0xFFFF;
        this.value = reader.readInt16();
    }

    int code;
    int value;

    @Override
    public final void writeBody(StreamWriter writer) throws Exception
    {
        writer.writeUInt16((short)code);
        writer.writeInt16((short)value);
    }
}
