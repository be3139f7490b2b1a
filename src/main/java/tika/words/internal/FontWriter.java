/*
 * Collects tables by tag and serializes them as an sfnt-style font. The output is an OffsetTable
 * header, then one 16-byte TableRecord per table, then each table's data padded to a 4-byte
 * boundary. copyTo writes records and data in the order the tables map iterates, seeking back and
 * forth between the next record slot and the next data position. setCapacity stores its argument
 * as the header version.
 */
package tika.words.internal;

import java.util.Iterator;
import java.util.Map;

final class FontWriter implements ByteStore {
    public FontWriter(int version) {
        this();
        this.version = version;
    }

    public FontWriter() {
    }

    @Override
    public final void setCapacity(int val) {
        version = val;
    }

    @Override
    public final void storeBytes(String key, byte[] bytes) {
        tables.put(key, bytes);
    }

    @Override
    public final byte[] loadBytes() throws Exception {
        ByteBuffer2 buffer = new ByteBuffer2();
        try {
            copyTo(buffer);
            return buffer.toByteArray();
        } finally {
            buffer.close();
        }
    }

    @Override
    public final void copyTo(DataStream stream) throws Exception {
        BinaryWriter writer = new BinaryWriter(stream);

        OffsetTable offsetTable = new OffsetTable();
        offsetTable.version = version;
        offsetTable.numTables = (short) tables.getCount();
        offsetTable.write(writer);

        // On a fresh stream with three tables, the 12-byte header ends at 12 and data starts at 12
        // + 48 = 60. A 5-byte table there is padded to 68, where the next table starts.
        int tableOffset = (int) (stream.position() + (16 * tables.getCount()));
        long offset = stream.position();

        for (Iterator iterator = tables.iterator(); iterator.hasNext();) {
            Map.Entry pair = (Map.Entry) iterator.next();
            stream.seek(offset);

            byte[] data = (byte[]) pair.getValue();

            TableRecord record = new TableRecord();
            record.tag = (String) pair.getKey();
            record.length = data.length;
            record.offset = tableOffset;
            // The length and checksum cover only the unpadded data.
            record.checksum = TableRecord.calcChecksum(data, 0, data.length);
            record.write(writer);

            offset = stream.position();
            // The offset is masked so that it is seeked as an unsigned value.
            stream.seek(tableOffset & 0xFFFFFFFFL);
            writer.write(data, 0, data.length);
            padTable(writer);
            tableOffset = (int) stream.position();
        }
    }

    private static void padTable(BinaryWriter writer) throws Exception {
        DataStream stream = writer.getStream();
        CollectionUtil.pad(stream, 4);
    }

    private int version = 0x00010000;
    private AttrMap<byte[]> tables = new AttrMap<byte[]>(true);
}
