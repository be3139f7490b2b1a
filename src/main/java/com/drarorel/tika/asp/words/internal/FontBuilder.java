/*
 * Assembles an sfnt font file from tagged table byte arrays. Tables are added by tag, then writeTo
 * lays out the offset table, one 16-byte record per table and the table data, padding each table
 * before the next begins. Records and data go into the same stream by seeking back and forth
 * between the record area and the data area.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.Map;

final class FontBuilder implements Storage
{
    public FontBuilder(int version)
    {
        this();
        this.version = version;
    }

    public FontBuilder()
    {
        // Default sfnt version 0x00010000; the int constructor overwrites it after this runs.
        this.version = 65536;
        this.tables = new OrderedMap<>(true);
    }

    @Override
    public final void setVersion(final int version)
    {
        this.version = version;
    }

    @Override
    public final void add(final String tag, final byte[] data)
    {
        this.tables.put(tag, data);
    }

    @Override
    public final byte[] toBytes() throws Exception
    {
        final ByteBuffer2 stream = new ByteBuffer2();
        try
        {
            this.writeTo(stream);
            return stream.toByteArray();
        }
        finally
        {
            stream.close();
        }
    }

    @Override
    public final void writeTo(final InputSource stream) throws Exception
    {
        final BigEndianWriter writer = new BigEndianWriter(stream);
        final OffsetTable offsetTable = new OffsetTable();
        offsetTable.version = this.version;
        offsetTable.numTables = (short)this.tables.getCount();
        offsetTable.write(writer);
        // table data starts after the 16-byte table records
        int offset = (int)(stream.position() + 16 * this.tables.getCount());
        // Position where the next table record goes; for each table the stream jumps between it
        // and the data area.
        long prev_pos = stream.position();
        final Iterator iterator = this.tables.iterator();

        while (iterator.hasNext())
        {
            final Map.Entry item = (Map.Entry)iterator.next();
            stream.seek(prev_pos);
            final byte[] table = (byte[])item.getValue();
            final TableRecord record = new TableRecord();
            record.tag = (String)item.getKey();
            record.length = table.length;
            // Worked case: with two tables and the header ending at 12, the first table's data
            // starts at 12 + 2 * 16 = 44.
            record.offset = offset;
            record.checksum = TableRecord.calcChecksum(table, 0, table.length);
            record.write(writer);
            prev_pos = stream.position();
            // The mask reads the int offset as unsigned before seeking.
            stream.seek(offset & 0xFFFFFFFFL);
            writer.write(table, 0, table.length);
            padTo4(writer);
            // The next table starts at the stream position after this one's data and its padding.
            offset = (int)stream.position();
        }
    }

    private static void padTo4(final BigEndianWriter writer) throws Exception
    {
        NodeUtils.pad(writer.getBaseStream(), 4);
    }

    private int version;

    private OrderedMap<byte[]> tables;
}
