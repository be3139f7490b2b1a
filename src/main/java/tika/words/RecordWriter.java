/*
 * Writes small binary records: a 16-bit key followed by a byte, 16-bit or 32-bit value, on a
 * stream using TextEncoding's default encoding.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

final class RecordWriter extends StreamWriter
{

    RecordWriter(OutputSink s)
    {
        super(s, TextEncoding.getDefault());
    }

    /**
     * The casts truncate, so key 70000 is written as 4464, its low 16 bits.
     */
    final void writeShortAndByte(int key, int value)
        throws Exception
    {
        writeInt16((short)key);
        writeByte((byte)value);
    }

    final void writeShortPair(int a, int b)
        throws Exception
    {
        writeInt16((short)a);
        writeUInt16((short)b);
    }
    
    
    final void writeTwoShorts(int count1, int count2)
        throws Exception
    {
        writeInt16((short)count1);
        writeInt16((short)count2);
    }
    
    final void writeShortAndInt(int key, int value)
        throws Exception
    {
        writeInt16((short)key);
        writeInt32(value);
    }

    /**
     * A flag is written as a one-byte 1 or 0.
     */
    final void writeFlag(int key, boolean flag)
        throws Exception
    {
        writeShortAndByte(key, flag ? 1 : 0);
    }
}
