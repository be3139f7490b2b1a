package com.drarorel.tika.asp.words;

/**
 * Writer for format data which operate with short fields.
 * 
 */
final class ShortFieldWriter extends com.drarorel.tika.asp.words.internal.LittleEndianWriter
{
    /**
     * Creates a new instance of the writer.
     */
    ShortFieldWriter(com.drarorel.tika.asp.words.internal.InputSource output)
    {
        super(output, com.drarorel.tika.asp.words.internal.Encodings.getDefault());
    }

    /**
     * Writes a 16-bit value and 8-bit value.
     */
    final void writeShortByte(int ofs, int value) throws Exception
    {
        // Each value is cut to its low bits: an ofs of 70000 is written as 4464, and a value of
        // 300 as the byte 44.
        writeShort((short) ofs);
        writeByte((byte) value);
    }

    /**
     * Writes two 16-bit values.
     */
    final void writeShortShort(int ofs, int value) throws Exception
    {
        writeShort((short) ofs);
        // The second value goes through the unsigned 16-bit writer, unlike writeShortPair.
        writeShort((short) value);
    }

    /**
     * Writes two 16-bit values.
     */
    final void writeShortPair(int ofs, int value) throws Exception
    {
        writeShort((short) ofs);
        writeShort((short) value);
    }

    /**
     * Writes 16-bit and 32-bit value.
     */
    final void writeShortInt(int ofs, int value) throws Exception
    {
        writeShort((short) ofs);
        writeInt(value);
    }

    /**
     * Writes a 16-bit value followed by the flag as a byte.
     */
    final void writeFlag(int ofs, boolean flag) throws Exception
    {
        // The flag is written as the byte 1 or 0 after the 16-bit ofs.
        writeShortByte(ofs, flag ? 1 : 0);
    }
}
