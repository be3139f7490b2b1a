/*
 * Reads an EXTH header from a big-endian stream: a magic word, the header length and a record
 * count, followed by that many records in order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BigEndianReader;

final class ExthHeader
{
    ExthRecord[] records;

    final void read(BigEndianReader data) throws Exception
    {
        int magic;
        if ((magic = data.readInt()) != 0x45585448) // "EXTH"
            throw new IllegalStateException("Expected EXTH header here but got something else.");

        int headerLength = data.readInt();
        int recordCount = data.readInt();
        // Each record carries at least 8 bytes of type and length, so a 100-byte header admits at
        // most 12 records.
        if (recordCount < 0 || headerLength < 0 || recordCount > headerLength / 8)
            throw new IllegalStateException("Invalid EXTH record count.");

        this.records = new ExthRecord[recordCount];
        for (int i = 0, upper = recordCount; i < upper; i++)
        {
            ExthRecord record = new ExthRecord();
            record.read(data);
            this.records[i] = record;
        }
    }
}
