/*
 * Represents one 16-byte sfnt directory entry: a tag, checksum, offset and length, read and
 * written in that order. Offset and length are unsigned 32-bit values kept in ints, so callers
 * mask them with 0xFFFFFFFFL.
 */
package tika.words.internal;

final class TableRecord {
    public static TableRecord read(ArrayUtil2 reader) throws Exception {
        TableRecord record = new TableRecord();
        // new String without a charset decodes the tag with the platform default charset.
        record.tag = new String(reader.readBytes(4));
        record.checksum = reader.readInt();
        record.offset = reader.readUInt();
        record.length = reader.readUInt();
        return record;
    }

    public final void write(BinaryWriter writer) throws Exception {
        // Writes one byte per character, so the tag must be four characters below 256 to keep the
        // record at the 16 bytes that FontWriter's offset arithmetic expects.
        for (int i = 0; i < tag.length(); i++) {
            writer.writeByte((byte) tag.charAt(i));
        }
        writer.writeInt(checksum);
        writer.writeUInt(offset);
        writer.writeUInt(length);
    }

    // Sums the data as big-endian 32-bit words; a trailing partial word is zero-padded.
    public static int calcChecksum(byte[] data, int offset, int length) {
        int sum = 0;
        int position = offset;
        int count = length / 4;
        for (int i = 0; i < count; i++) {
            sum += (int) (data[position++] & 0xFF) << 24 | (int) (data[position++] & 0xFF) << 16 | (int) (data[position++] & 0xFF) << 8 | (int) (data[position++] & 0xFF);
        }
        int b0 = 0;
        int b1 = 0;
        int b2 = 0;
        if (position < offset + length) {
            b0 = (int) (data[position++] & 0xFF);
        }
        if (position < offset + length) {
            b1 = (int) (data[position++] & 0xFF);
        }
        if (position < offset + length) {
            b2 = (int) (data[position] & 0xFF);
        }
        // For the bytes 00 00 00 01 02, the whole word adds 1 and the trailing 02 adds 0x02000000,
        // giving 0x02000001. Int overflow wraps, which matches a 32-bit modular sum.
        sum += b2 << 8 | b1 << 16 | b0 << 24;
        return sum;
    }

    public String tag;
    public int checksum;
    public int offset;
    public int length;
}
