/*
 * Holds two unsigned 16-bit numbers read from a stream and writes them back in the same order and
 * widths; only first can be read from elsewhere in the package.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ShortPairRecordB implements ListEntry
{
    ShortPairRecordB()
    {
    }

    ShortPairRecordB(StreamReader reader) throws Exception
    {
        // Masking keeps both numbers in 0–65535, and the short casts on write restore the original
        // 16 bits.
        this.first = reader.readUInt16() & 0xFFFF;
        this.second = reader.readUInt16() & 0xFFFF;
    }

    int first;
    private int second;

    @Override
    public final void writeBody(StreamWriter writer) throws Exception
    {
        writer.writeUInt16((short)first);
        writer.writeUInt16((short)second);
    }
}
