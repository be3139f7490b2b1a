/*
 * Reads and writes one fixed-size device record of a big-endian hdmx font table: two single-byte
 * fields followed by a width array, padded out to the record size that the table supplies. Both
 * read and write take that size and move the stream position past the padding instead of
 * processing it.
 */
package com.drarorel.tika.asp.words.internal;

final class HdmxDeviceRecord
{
    byte pixelSize;
    byte maxWidth;
    byte[] widths;
    
    static HdmxDeviceRecord read(BigEndianReader reader, int tableOffset, int sizeDeviceRecord) throws Exception
    {
        // The record must hold the two leading bytes plus tableOffset width bytes; for example,
        // tableOffset 10 needs a size of at least 12.
        if (sizeDeviceRecord < tableOffset + 2)
        {
            throw new IllegalStateException("Wrong hdmx device record size.");
        }
        HdmxDeviceRecord record;
        (record = new HdmxDeviceRecord()).pixelSize = reader.readByte();
        record.maxWidth = reader.readByte();
        record.widths = reader.readBytes(tableOffset);
        // skip the padding after the widths
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + (sizeDeviceRecord - (tableOffset + 2)));
        return record;
    }
    
    final void write(BigEndianWriter writer, int sizeDeviceRecord) throws Exception
    {
        if (sizeDeviceRecord < this.widths.length + 2)
        {
            throw new IllegalStateException("Wrong hdmx device record size.");
        }
        this.writeFixedFields(writer);
        writer.writeBytes(this.widths);
        // Padding is skipped by moving the position rather than writing bytes, which mirrors read.
        writer.getBaseStream().setPosition(writer.getBaseStream().position() + (sizeDeviceRecord - this.getRecordLength()));
    }
    
    final void writeFixedFields(BigEndianWriter writer) throws Exception
    {
        writer.writeByte(this.pixelSize);
        writer.writeByte(this.maxWidth);
    }
    
    private int getRecordLength()
    {
        return this.widths.length + 2;
    }
}
