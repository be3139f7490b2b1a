/*
 * One 16-byte entry of an sfnt table directory: a four-character tag, a checksum and the table's
 * offset and length, all big-endian. calcChecksum computes the checksum that is stored when a
 * table is written.
 */
package com.drarorel.tika.asp.words.internal;

final class TableRecord
{
    public static TableRecord read(final BigEndianReader reader) throws Exception
    {
        final TableRecord record = new TableRecord();
        record.tag = new String(reader.readChars(4));
        record.checksum = reader.readInt();
        record.offset = (int)(long)reader.readInt();
        record.length = (int)(long)reader.readInt();
        return record;
    }

    public final void write(final BigEndianWriter writer) throws Exception
    {
        // Each character is written as one byte, so the tag needs exactly four characters to keep
        // the record at 16 bytes.
        for (int i = 0; i < this.tag.length(); ++i)
        {
            final char ch = this.tag.charAt(i);
            writer.writeByte((byte)ch);
        }
        writer.writeInt(this.checksum);
        writer.writeInt(this.offset);
        writer.writeInt(this.length);
    }

    public static int calcChecksum(final byte[] data, final int offset, final int length)
    {
        int sum = 0;
        int i = offset;
        final int numWords = length / 4;
        for (int word = 0; word < numWords; ++word)
        {
            final int b4 = data[i++] & 0xFF;
            final int b3 = data[i++] & 0xFF;
            final int b2 = data[i++] & 0xFF;
            final int b1 = data[i++] & 0xFF;
            // The sum is kept in int arithmetic and wraps modulo 2^32.
            sum += b1 | b2 << 8 | b3 << 16 | b4 << 24;
        }
        // the trailing bytes form one more big-endian word padded with zeros
        final int first = i < offset + length ? data[i++] & 0xFF : 0;
        final int second = i < offset + length ? data[i++] & 0xFF : 0;
        final int third = i < offset + length ? data[i] & 0xFF : 0;
        // Example: bytes 00 00 00 01 02 give 1 plus 0x02000000, that is 0x02000001.
        return sum + (third << 8 | second << 16 | first << 24);
    }

    public String tag;

    public int checksum;

    public int offset;

    public int length;
}
