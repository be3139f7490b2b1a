/*
 * Reads and writes an hdmx table: a header with version, record count and per-record size,
 * followed by that many device records. tableOffset is passed through as each record's width
 * count. The stored recordSize sets how far each record read advances and how far each record
 * write pads.
 */
package com.drarorel.tika.asp.words.internal;

final class HdmxTable extends TableBase
{
    short version;
    int tableOffset;
    int recordSize;
    HdmxDeviceRecord[] deviceRecords;
    
    static HdmxTable read(BigEndianReader reader, int tableOffset) throws Exception
    {
        HdmxTable table;
        (table = new HdmxTable()).tableOffset = tableOffset;
        table.version = reader.readShort();
        short nRecords = reader.readShort();
        table.recordSize = reader.readInt();
        // The count is read as a signed short, so a stored count above 32767 shows up negative and
        // is rejected.
        if (nRecords < 0 || table.recordSize < tableOffset + 2)
        {
            throw new IllegalStateException("Unsupported hdmx table format.");
        }
        table.deviceRecords = new HdmxDeviceRecord[nRecords];
        for (int i = 0; i < nRecords; ++i)
        {
            table.deviceRecords[i] = HdmxDeviceRecord.read(reader, tableOffset, table.recordSize);
        }
        return table;
    }
    
    @Override
    final void write(BigEndianWriter writer) throws Exception
    {
        this.writeHeader(writer);
        for (int i = 0; i < this.deviceRecords.length; ++i)
        {
            this.deviceRecords[i].write(writer, this.recordSize);
        }
    }
    
    final void writeHeader(BigEndianWriter writer) throws Exception
    {
        // The mask passes the version to writeShort as its unsigned 16-bit value.
        writer.writeShort(this.version & '\uffff');
        // The written count is taken from the array length, so it always matches the records that
        // follow.
        writer.writeShort(this.deviceRecords.length);
        writer.writeInt(this.recordSize);
    }
    
    final void updateRecordSize()
    {
        // Recomputes the record size from tableOffset + 2 (the width bytes plus the two fixed
        // fields), passed to DoubleUtil.roundUp with a step of 4; write then pads every record to
        // this size.
        this.recordSize = DoubleUtil.roundUp(this.tableOffset + 2, 4);
    }
}
