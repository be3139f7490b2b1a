/*
 * Encodes PCL XL tokens onto one output: each public method writes a prefix or type tag followed
 * by its payload, and all multi-byte numbers go through writeUInt16 or writeUInt32, low byte
 * first. The writer keeps no state besides the output, so tokens appear exactly in the order their
 * methods are called, and callers build the operator and attribute sequence themselves.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;

/**
 * Writes the binary tokens of a PCL XL stream (little-endian binding) to an output: operator
 * bytes, attribute ids, typed values and embedded data blocks. The embedded stream records of
 * EmbeddedObjectWriter are written through it (BeginStream / ReadStream / EndStream with the
 * StreamName and StreamDataLength attributes).
 */
final class PclXlWriter
{
    /** Data type tag of an ubyte array (a name). */
    private static final int UBYTE_ARRAY = 0xC8;
    /** Data type tag of an uint16 value. */
    private static final int UINT16 = 0xC1;
    /** Data type tag of an uint32 value. */
    private static final int UINT32 = 0xC2;
    /** Attribute id prefix (followed by an ubyte id). */
    private static final int ATTRIBUTE_ID = 0xF8;
    /** Embedded data prefix (followed by an uint32 length and the data). */
    private static final int DATA_LENGTH = 0xFA;

    PclXlWriter(InputSource output)
    {
        // A null output is rejected here rather than on the first write.
        if (output == null)
            throw new NullPointerException("output");
        this.output = output;
    }

    final InputSource getOutput()
    {
        return output;
    }

    /** An operator or any single raw byte. */
    final void writeByte(byte value) throws Exception
    {
        output.writeByte(value);
    }

    /** An attribute id: the attribute prefix and the id. */
    final void writeMarker(byte attributeId) throws Exception
    {
        output.writeByte((byte) ATTRIBUTE_ID);
        output.writeByte(attributeId);
    }

    /** A name as an ubyte array: the array tag, its length as an uint16 value, then the bytes. */
    final void writeString(String value) throws Exception
    {
        // Chars outside Latin-1 cannot be encoded and come out as the charset's replacement byte
        // '?'.
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        output.writeByte((byte) UBYTE_ARRAY);
        output.writeByte((byte) UINT16);
        // For "AB" the output is C8 C1 02 00 41 42: the array tag, the length tag, the length low
        // byte first, then the bytes.
        writeUInt16(bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    /** An uint32 value: its tag and the four bytes, low byte first. */
    final void writeInt(int value) throws Exception
    {
        output.writeByte((byte) UINT32);
        // For example, 0x01020304 is written as C2 04 03 02 01.
        writeUInt32(value);
    }

    /** The content of the buffer as an embedded data block: the data prefix, its length, the data. */
    final void writeBuffer(ByteBuffer2 data) throws Exception
    {
        byte[] bytes = data.toByteArray();
        output.writeByte((byte) DATA_LENGTH);
        // A 300-byte buffer starts with FA 2C 01 00 00, followed by the 300 bytes.
        writeUInt32(bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    private void writeUInt16(int value) throws Exception
    {
        // Only the low 16 bits go out; 258 is written as 02 01.
        output.writeByte((byte) value);
        output.writeByte((byte) (value >>> 8));
    }

    private void writeUInt32(int value) throws Exception
    {
        // The unsigned shift makes a negative int go out as its two's complement bytes, so -1 is
        // written as FF FF FF FF.
        output.writeByte((byte) value);
        output.writeByte((byte) (value >>> 8));
        output.writeByte((byte) (value >>> 16));
        output.writeByte((byte) (value >>> 24));
    }

    private final InputSource output;
}
