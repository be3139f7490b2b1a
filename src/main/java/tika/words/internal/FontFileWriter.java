/*
 * Packs named font tables into a WOFF file. writeTo first leaves room for the 44-byte header and
 * the 20-byte table directory, then writes each table's directory record and data in turn, and
 * finally goes back to fill in the header. The head table's adjustment field is rewritten so that
 * the whole font sums to the standard total.
 */
package tika.words.internal;

import java.util.Map;

final class FontFileWriter implements ByteStore {
    public FontFileWriter(int capacity) {
        this();
        // The value is the font flavor written after the signature and passed to TableBuilder; it
        // is not a buffer size.
        this.version = capacity;
    }

    public FontFileWriter() {
    }

    @Override
    public final void setCapacity(int value) {
        version = value;
    }

    @Override
    public final void storeBytes(String tableName, byte[] bytes) {
        tables.put(tableName, bytes);
    }

    @Override
    public final byte[] toBytes() throws Exception {
        ByteBuffer2 memStream = new ByteBuffer2();
        try {
            writeTo(memStream);
            return memStream.toByteArray();
        } finally {
            memStream.close();
        }
    }

    @Override
    public final void writeTo(OutputSink stream) throws Exception {
        BinaryWriter writer = new BinaryWriter(stream);
        long startOffset = stream.getPosition();
        // Reserve room for the 44-byte header and a 20-byte directory entry per table.
        stream.setPosition(startOffset + 44L);
        long headerOffset = stream.getPosition();
        // Each iteration seeks between its directory slot and the data area, so the two cursors
        // advance independently.
        stream.setPosition(headerOffset + 20 * tables.getCount());
        long dataOffset = stream.getPosition();
        for (Map.Entry<String, byte[]> item : tables) {
            String name = item.getKey();
            byte[] bytes = item.getValue();
            // The checksum adjustment field at bytes 8-11 of head must be zero while checksums are
            // computed, as the OpenType rules require.
            if ("head".equals(name)) {
                bytes[8] = 0;
                bytes[9] = 0;
                bytes[10] = 0;
                bytes[11] = 0;
            }

            // The record checksum is taken after zeroing but before the adjustment is stored.
            int checksum = calcChecksum(bytes);
            if ("head".equals(name)) {
                int headChecksum = calcHeadChecksum(bytes);
                byte[] checksumBytes = Checks.toBytes(headChecksum);
                // Writes the four bytes in the reverse of the order Checks.toBytes returns them.
                bytes[8] = checksumBytes[3];
                bytes[9] = checksumBytes[2];
                bytes[10] = checksumBytes[1];
                bytes[11] = checksumBytes[0];
            }

            byte[] dataBlock = Checks.alignBytes(bytes, 1);
            // If the block is not shorter than the raw table, the raw bytes are stored, so length
            // equals size in the record.
            if (dataBlock.length >= bytes.length) {
                dataBlock = bytes;
            }

            stream.setPosition(headerOffset);
            writeTableRecord(writer,
                    name,
                    (int)dataOffset,
                    dataBlock.length,
                    bytes.length,
                    checksum);

            headerOffset += 20;
            stream.setPosition(dataOffset);
            writer.writeBytes(dataBlock, 0, dataBlock.length);
            padTable(writer);
            // The next table starts after the padding added for this one.
            dataOffset = stream.getPosition();
        }

        stream.setPosition(startOffset);
        writeFontHeader(writer);
    }

    private static void padTable(BinaryWriter writer) throws Exception {
        Checks.padStream(writer.getStream(), 4);
    }

    private static int calcChecksum(byte[] data) {
        // Rounds the length up to a multiple of 4 and zero-fills the tail; for example, 5 bytes
        // become 8.
        byte[] buffer = new byte[(int)((data.length + 3) & ~3)];
        System.arraycopy(data, 0, buffer, 0, data.length);
        return TableEntry.calcChecksum(buffer, 0, buffer.length);
    }

    private int calcHeadChecksum(byte[] headBytes) throws Exception {
        TableBuilder builder = new TableBuilder(version);
        for (Map.Entry<String, byte[]> pair : tables) {
            String name = pair.getKey();
            byte[] bytes = pair.getValue();
            if ("head".equals(name)) {
                bytes = headBytes;
            }

            builder.storeBytes(name, bytes);
        }

        byte[] data = builder.loadBytes();
        // The standard checksum adjustment: the fixed constant 0xB1B0AFBA minus the checksum of
        // the complete font that TableBuilder assembles, with the zeroed head table in place.
        int checksum = (int)(2981146554L - TableEntry.calcChecksum(data, 0, data.length));
        return checksum;
    }

    private void writeFontHeader(BinaryWriter writer) throws Exception {
        // 0x774F4646, the 'wOFF' signature
        writer.writeInt(2001684038);
        writer.writeInt(version);
        // The total output length, read after all tables have been written.
        writer.writeInt((int)writer.getStream().getLength());
        writer.writeShort(tables.getCount());
        writer.writeShort(0);
        writer.writeInt(computeSize());
        // The remaining header fields are major version 1, minor version 0, and zero metadata and
        // private-data offsets and lengths.
        writer.writeShort(1);
        writer.writeShort(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
    }

    private static void writeTableRecord(BinaryWriter writer,
                                         String tag,
                                         int offset,
                                         int length,
                                         int size,
                                         int checksum) throws Exception {
        // Each char is written as one byte, so a four-char tag fills the 4-byte tag field.
        for (int index2 = 0; index2 < tag.length(); index2++) {
            writer.writeByte((byte)tag.charAt(index2));
        }

        writer.writeInt(offset);
        writer.writeInt(length);
        writer.writeInt(size);
        writer.writeInt(checksum);
    }

    private int computeSize() {
        // The size of the font as a plain sfnt: a 12-byte header, 16 bytes per table entry, and
        // each table padded to 4 bytes. Example: tables of 5 and 8 bytes give 12 + 32 + 8 + 8 =
        // 60.
        int size = 12 + 16 * tables.getCount();
        for (Map.Entry<String, byte[]> pair : tables) {
            size += (int)((pair.getValue().length + 3) & ~3);
        }

        return size;
    }

    private int version = 65536;
    private AttrMap<byte[]> tables = new AttrMap<byte[]>(true);
}
