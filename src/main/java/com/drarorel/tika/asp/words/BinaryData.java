package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * A BinaryData object structure contains a sequence of binary bytes.
 */
final class BinaryData extends ByteData
{
    /**
     * Initializes a new instance of this object.
     */
    BinaryData()
    {
    }

    /**
     * Initializes a new instance of this object that contains the specified
     * data.
     * 
     * @param value
     *            The input byte array.
     */
    BinaryData(byte[] value)
    {
        super(value);
    }

    /**
     * Loads from binary records.
     * 
     * @return It returns a new instance of this object filled with loaded data.
     */
    static BinaryData read(BinaryReader reader) throws Exception
    {
        // The length prefix is read as unsigned 16-bit, so one record holds at most 65535 bytes.
        byte[] data = reader.readBytes(reader.readUInt16());
        return new BinaryData(data);
    }

    /**
     * Writes the length followed by all data from this instance to the specified stream.
     * 
     * @param w
     *            The stream to write data into.
     */
    final void write(LittleEndianWriter w) throws Exception
    {
        // The cast keeps only the low 16 bits. read() takes them back as unsigned, so lengths up
        // to 65535 survive a round trip and longer data does not.
        w.writeShort((short) getData().length);
        w.writeBytes(getData());
    }
}
