/*
 * Shared framing for tables of strings, where each string can be followed by fixed-size entry
 * data. The read methods parse a header and then call readEntry for each string; readEntry reads
 * the string and hands it to the subclass's readItem, which consumes the entry data. write emits a
 * header and lets writeItems emit the entries, using getEntryCount and getEntrySize.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class StringRecordBase {
    /**
     * The first 16-bit value gives the table's byte length from offset. Entries, always with
     * byte-sized length prefixes, are read until the stream reaches offset plus that length. A
     * zero size reads nothing.
     */
    final void readRange(BinaryReader reader, int offset, int size) throws Exception {
        if (size == 0)
            return;
        reader.getBaseStream().setPosition(offset);
        int endOffset = offset + reader.readInt16();

        while (reader.getBaseStream().position() < endOffset)
            readEntry(reader, false);
    }

    /**
     * The header is a 16-bit count, where 0xffff marks 16-bit string lengths and is followed by
     * the real count, then a 16-bit extra size. Example: words 0xffff, 3, 2 give three entries
     * with 16-bit lengths. A zero count with a positive extra size still reads one entry, and
     * reading stops at offset plus size.
     */
    final void readSection(BinaryReader reader, int offset, int size) throws Exception {
        if (size == 0)
            return;

        reader.getBaseStream().setPosition(offset);
        boolean bigString;
        int count;
        count = reader.readUInt16() & 0xffff;
        bigString = (count == 0xffff);
        if (bigString)
            count = (int)reader.readInt16();
        int extraSize = reader.readInt16();
        if (count == 0 && extraSize > 0)
            count = 1;

        int endOffset = offset + size;
        for (int i = 0; i < count; i++) {
            if (reader.getBaseStream().position() >= endOffset)
                break;
            readEntry(reader, bigString);
        }
    }

    /**
     * Uses the same header as readSection but reads from the current position, takes a 32-bit
     * count in the 0xffff case, and has no end bound.
     */
    final void readAll(BinaryReader reader) throws Exception {
        int count = reader.readUInt16() & 0xffff;
        boolean bigString = (count == 0xffff);
        if (bigString)
            count = reader.readInt32();
        reader.readInt16();

        for (int i = 0; i < count; i++)
            readEntry(reader, bigString);
    }

    private void readEntry(BinaryReader reader, boolean bigString)
            throws Exception {
        // The string length is a 16-bit value in the 0xffff form and an unsigned byte otherwise.
        int len = bigString ? (int)reader.readInt16() :
                reader.readByte() & 0xff;
        String s = new String(NodeUtils.readStringData(reader, bigString, len));
        readItem(s, reader);
    }

    protected abstract void readItem(String s, BinaryReader r)
            throws Exception;

    /**
     * Writes 0xffff, then the count (32 bits when bigString, else 16 bits), then the entry size,
     * then the entries, and returns the number of bytes written. An empty table writes nothing and
     * returns 0 unless bigString is set.
     */
    final int write(LittleEndianWriter writer, boolean bigString) throws Exception {
        int count = getEntryCount();
        if (count == 0 && !bigString)
            return 0;

        long startPos = writer.getBaseStream().position();
        writer.writeShort((short)0xffff);
        if (bigString)
            writer.writeInt(count);
        else
            writer.writeShort((short)count);

        writer.writeShort((short)getEntrySize());
        writeItems(writer);
        return (int)(writer.getBaseStream().position() - startPos);
    }

    protected abstract int getEntryCount();

    protected abstract int getEntrySize();

    protected abstract void writeItems(LittleEndianWriter w)
            throws Exception;

    protected static void writeString(String text, LittleEndianWriter writer) throws Exception {
        NodeUtils.writeString(text, Integer.MAX_VALUE, writer, true, false);
    }
}
