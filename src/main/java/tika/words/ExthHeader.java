/*
 * Parses an EXTH header by checking the 4-byte identifier, skipping the header length and reading
 * a record count, then reading that many records in sequence into records.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;

import java.util.ArrayList;

final class ExthHeader
{
    final void read(ArrayUtil2 reader) throws Exception
    {
        int identifier = reader.readUInt32();

        if (identifier != 0x45585448)
        {
            throw new IllegalStateException("Expected EXTH header here but got something else.");
        }

        reader.readUInt32(); // header length

        // A negative count is rejected before any record is read; zero yields an empty array.
        int recordCount = reader.readInt32(); // record count

        if (recordCount < 0)
        {
            throw new IllegalStateException("Invalid EXTH record count.");
        }

        // The list grows as records are actually read from the stream.
        ArrayList<ExthRecord> list = new ArrayList<ExthRecord>();

        for (int i = 0 ; i < recordCount ; i++)
        {
            ExthRecord record = new ExthRecord();
            record.read(reader);
            list.add(record);
        }

        // records is replaced only after every record has read without error, so a failure leaves
        // the previous array in place.
        records = list.toArray(new ExthRecord[list.size()]);
    }

    ExthRecord[] records;
}
